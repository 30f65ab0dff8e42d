/*
 * Runs the editing screen in steps: the user types a caption, the caption is sent as an image
 * search, the first returned picture is shown with the caption drawn over it, and the user may
 * edit the text, restyle it, pick another result or a gallery picture. `submitStatus` drives the
 * flow. `submit` and `advanceStep` move between the input, editing and edited steps;
 * `handleBackPress` steps back; `onSearchResult` receives the search outcome. On completion the
 * framed region is cropped, compressed, saved to a file and returned in the result intent under
 * the `BBSdk` keys. All views are looked up by resource name in the host app's package.
 */
package cn.peldarel.baobao.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.peldarel.baobao.CompatibleUtil;
import cn.peldarel.baobao.sdk.util.FileUtils;
import cn.peldarel.baobao.sdk.util.NetworkType;
import cn.peldarel.baobao.sdk.util.NetworkUtils;
import cn.peldarel.baobao.sdk.widget.BitmapUtils;
import cn.peldarel.baobao.sdk.widget.CenterViewPager;
import cn.peldarel.baobao.sdk.widget.RectSelectImageView;
import cn.peldarel.baobao.sdk.widget.StrokeTextView;
import cn.peldarel.baobao.sdk.widget.SubmitMultiSelectImgView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 图片编辑activity
 * 如果成功返回RESULT_OK, resultCode : BBSdk.KEY_BITMAP包含图片的字节信息
 *
 */
public class MatcherActivity extends Activity {

    /**
     * From a non-Activity context the intent needs `FLAG_ACTIVITY_NEW_TASK` to start, and no
     * result can be delivered there because `startActivity` is used instead of
     * `startActivityForResult`.
     */
    public static void startForResult(Context context, String content, int requestCode) {
        Intent intent = new Intent(context, MatcherActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("title", content);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Caption last submitted or confirmed; it is returned under `KEY_CONTENT`.
     */
    String contentText = "";

    /**
     * File path of the picture chosen from the gallery in `onActivityResult`; stays null when the
     * lookup finds no path.
     */
    String imagePath = null;

    Rect cropRect;

    int screenWidth;

    /**
     * controller for image search
     */
    private SearchController searchController = null;

    /**
     * current submit step
     */
    SubmitStatus submitStatus;

    private TextView changeImageView = null;
    private TextView editWordView = null;
    private View backButton = null;
    private View iconButton = null;
    private TextView titleView = null;

    ImageView backgroundImage;

    RectSelectImageView imageSelectView;
    private Drawable defaultDrawable;

    EditText inputText;
    Button finishButton;
    StrokeTextView textLabel;
    CenterViewPager viewPager;
    /**
     * Holds one `SubmitMultiSelectImgView` per search result URL. It is created in
     * `initViewPager`, before `fillItemViews` adds to it.
     */
    ArrayList itemViews;
    private String imageUrl = "";

    /**
     * Page selected when the result pager is opened in `toggleItemsPager`.
     */
    int currentItemIndex = 0;
    /**
     * True when the caption is drawn white-on-black instead of the default colours; it is passed
     * to every pager item so thumbnails match the label.
     */
    boolean textColorInverted = false;

    /**
     * Style cycle counter for `toggleTextStyle`. It starts at 2 when a custom font was loaded, so
     * the first style applied is the custom typeface.
     */
    private int fontClickCount = 0;

    private Typeface customTypeface = null;

    /**
     * Set while a search is outstanding. The final step in `submit` refuses to capture while it is
     * true.
     */
    boolean searching = false;

    ImageLoader imageLoader = ImageLoader.getInstance();

    int textTop;
    int editingCounter = 0;

    private ResultListener searchListener = new HintResultListener(this);

    ImageLoadingListener imageLoadingListener = new ImageLoadListener(this);
    Dialog loadingDialog;

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    /**
     * 下载字体
     */
    Handler handler = null;

    /**
     * 下载字体线程
     */
    Thread downloadThread = null;

    public Runnable mDownLoadRunnable = new DefaultFontRunnable(this);

    /**
     * Starts at most one download thread per activity, and only when the config asks for a font,
     * none is stored yet and storage is usable. The handler is created first so the runnable has a
     * UI-thread target to report to.
     */
    private void downloadFontIfNeeded() {
        if (BBSdk.getConfig().mNeedDownloadFont && !ActionDispatcher.getInstance().hasFont()
                && FileUtils.isStorageAvailable()) {
            handler = new UiHandler(this);
            if (downloadThread == null) {
                downloadThread = new Thread(mDownLoadRunnable);
                downloadThread.start();
            }
        }
    }

    /**
     * Maps a 0–10 position to a pixel y below the selection rectangle's top. For example, `top` 4
     * and `offset` 20 give (10 − 4) / 2 × 20 = 60, so the result is `rect.top` + 60.
     */
    public int calculateOffset(int top, int offset) {
        float bottom = (10f - top) / 2.0f * offset;
        return (int) (bottom + imageSelectView.getRect().top);
    }

    /**
     * Configures the process-wide loader only once, because an `init` call that was already made
     * would not apply the configuration. The loader uses 3 low-priority threads, LIFO order so the
     * newest request loads first, and the shared `BitmapCache` memory cache. The disk cache is
     * kept to 11 files, in the "cache" folder when `FileUtils` can provide it.
     */
    public void initImageLoader() {

        if (!ImageLoader.getInstance().isInited()) {

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(11)
                    .threadPoolSize(3).memoryCache(BitmapCache.getInstance().getMemoryCache());

            File file = FileUtils.getFile("cache");
            if (file != null) {
                config.discCache(new LruDiscCache(file, new Md5FileNameGenerator(), 0, 11));
            }

            ImageLoader.getInstance().init(config.build());
        }
    }

    /**
     * 图片搜索完成回调
     * @param searchResult
     */
    public void onSearchResult(MatchResult searchResult) {
        // A response with a non-200 code returns the screen to the input step with the keyboard
        // shown. A null response or a 200 falls through to the result branch, which shows pictures
        // only when the result carries at least one URL.
        loadingDialog.dismiss();
        if (searchResult.response != null && searchResult.response.code != 200) {
            searching = false;
            submitStatus = SubmitStatus.SUBMIT_STATUS_INPUT;
            inputText.setVisibility(View.VISIBLE);
            imageSelectView.setIsSelecting(false);
            backgroundImage.setVisibility(View.VISIBLE);
            textLabel.setVisibility(View.INVISIBLE);
            UiUtils.showKeyboard(this, inputText);
        } else {
            backgroundImage.setVisibility(View.INVISIBLE);
            inputText.setVisibility(View.INVISIBLE);
            textLabel.setVisibility(View.VISIBLE);
            UiUtils.hideKeyboard(this, inputText);
            if (searchResult.picInfo != null && searchResult.picInfo.urls != null
                    && searchResult.picInfo.urls.size() > 0) {
                // The first URL is displayed at once, and the screen moves to the edited step with
                // the button reading "完成".
                imageUrl = (String) searchResult.picInfo.urls.getFirst();
                if (imageUrl != null) {
                    imageSelectView.setIsSelecting(true);
                    imageLoader.displayImage(imageUrl, imageSelectView, ImageConfig.DISPLAY_OPTIONS,
                            imageLoadingListener);
                    finishButton.setText("完成");
                    submitStatus = SubmitStatus.SUBMIT_STATUS_EDITED;
                }

                // 如果是wifi 把头三张图都下载下来
                if (NetworkUtils.getNetworkType(getApplicationContext()) == NetworkType.WIFI) {
                    try {
                        int count = 3;
                        for (int i = 0; i < count && i < searchResult.picInfo.urls.size(); i++) {
                            imageLoader.loadImage((String) searchResult.picInfo.urls.get(i),
                                    ImageConfig.DISPLAY_OPTIONS, null);
                        }
                    } catch (Exception e) {

                    }
                }

                // Note that this reorders the result's own URL list.
                fillItemViews(searchResult.picInfo.urls);
            }
        }
    }

    /**
     * Rebuilds the pager items from the URL list, replacing any earlier ones. An empty or null
     * list leaves the current items untouched.
     */
    public void fillItemViews(LinkedList list) {
        if (list != null && !list.isEmpty()) {
            if (itemViews != null && itemViews.size() > 0) {
                itemViews.removeAll(itemViews);
            }

            // 把第一张图放到最后一张去
            String first = (String) list.get(0);
            if (first != null && first.length() > 0) {
                list.remove(0);
                list.add(first);
            }

            for (int i = 0; i < list.size(); i++) {
                String url = (String) list.get(i);
                if (url != null) {
                    SubmitMultiSelectImgView view = new SubmitMultiSelectImgView(this);
                    view.setPicUrl(url);
                    // Each thumbnail copies the current caption, colour mode and the label's
                    // on-screen position, so it previews how the picture would look.
                    view.setTextContent(inputText.getText().toString(), textColorInverted);
                    view.setTextPos(textLabel.getLeft(), textLabel.getTop());
                    itemViews.add(view);
                    view.setOnClickListener(new PhotoClickListener(this));
                }
            }
        }
    }

    /**
     * 文件操作对外暴露 返回byte[]
     * @return byte array for bitmap
     */
    public byte[] captureBitmap(String path) {
        // Returns the JPEG bytes of the framed region and also writes them to `path`. It yields
        // null when only the placeholder or no image is shown, when no drawing cache is available,
        // or when cropping, compressing or saving fails.
        byte[] byteBuffer = null;
        if (imageSelectView.getDrawable() != defaultDrawable
                && imageSelectView.getDrawable() != null) {
            final View editor = findViewById(getResources().getIdentifier("submit_editor", "id",
                    getPackageName()));
            // The drawing cache of the whole editor view includes the caption label drawn over the
            // picture, so the crop captures both.
            editor.buildDrawingCache();
            Bitmap bitmap = editor.getDrawingCache();
            if (bitmap == null) {
                return byteBuffer;
            }
            Rect r = imageSelectView.getRect();
            try {
                Bitmap croppedBmp = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(),
                        r.height());
                editor.destroyDrawingCache();
                // A crop wider than 600 px is scaled to exactly 600×600 regardless of its height.
                if (croppedBmp.getWidth() > 600) {
                    croppedBmp = Bitmap.createScaledBitmap(croppedBmp, 600, 600, true);
                }
                // Quality 85 compression. The same bytes are saved to the file and returned, so
                // the file and the intent extra match.
                byteBuffer = BitmapUtils.getInstance().compress(croppedBmp, 85);
                FileUtils.saveBytes(path, byteBuffer);
                return byteBuffer;
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, "内存不足", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UiUtils.showToast(this, "图片加载失败!");
        }
        return null;
    }

    /**
     * 提示用户进度
     */
    public void showLoadingDialog() {
        // The dialog is built once and reused for later searches. Its cancel button finishes
        // through `FinishClickListener`.
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.show();
            Window window = loadingDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
            window.setContentView(getResources().getIdentifier("bb_search_loading", "layout",
                    getPackageName()));
            View view = window.findViewById(getResources().getIdentifier("cancel_button", "id",
                    getPackageName()));
            view.setOnClickListener(new FinishClickListener(this));
            // Touching outside does not close the dialog. A back-key cancel goes to
            // CancelListener.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new CancelListener(this));
        }
        loadingDialog.show();
    }

    public void initEditText() {
        final String hint = SettingsStore.getSetting(this, "hint");
        backgroundImage = (ImageView) findViewById(getResources().getIdentifier(
                "submit_edit_background_image", "id", getPackageName()));
        inputText = (EditText) findViewById(getResources().getIdentifier("edit_text", "id",
                getPackageName()));
        // A stored hint of one character or less leaves the layout's own hint.
        if (hint != null && hint.length() > 1) {
            inputText.setHint(hint);
        }
        if (inputText != null) {
            inputText.requestFocus();
            inputText.setBackgroundColor(Color.TRANSPARENT);
            inputText.setTextColor(Color.WHITE);
            inputText.setHintTextColor(Color.WHITE);
            inputText.setTextSize(16.0f);
            UiUtils.showKeyboard(this, inputText);
        }
        // Text changes are routed to `SearchTextWatcher` for the whole life of the screen.
        inputText.addTextChangedListener(new SearchTextWatcher(this));

    }

    /**
     * The placeholder drawable is kept so that `captureBitmap` can tell it apart from a loaded
     * picture. If decoding it runs out of memory, the placeholder becomes null.
     */
    public void initBackgroundImage() {
        imageSelectView = (RectSelectImageView) findViewById(getResources().getIdentifier(
                "submit_background_image", "id", getPackageName()));
        if (imageSelectView != null) {
            int id = getResources().getIdentifier("bb_edit_bg", "drawable", getPackageName());
            try {
                defaultDrawable = getResources().getDrawable(id);
            } catch (OutOfMemoryError e) {
                defaultDrawable = null;
                e.printStackTrace();

            }
            imageSelectView.setImageDrawable(defaultDrawable);
            imageSelectView.setIsSelecting(false);
            imageSelectView.setOnClickListener(new RetryClickListener(this));
        }
    }

    public void initTitleBar() {
        // The drawable picks the first state that matches, so the pressed image must come before
        // the enabled one, and the empty state set must come last as the disabled fallback.
        StateListDrawable bg = new StateListDrawable();
        int id = getResources().getIdentifier("btn_titlebar_finish_s", "drawable", getPackageName());
        bg.addState(new int[] {
            android.R.attr.state_pressed
        }, getResources().getDrawable(id));
        id = getResources().getIdentifier("btn_titlebar_finish_n", "drawable", getPackageName());
        bg.addState(new int[] {
            android.R.attr.state_enabled
        }, getResources().getDrawable(id));
        id = getResources().getIdentifier("btn_titlebar_finish_d", "drawable", getPackageName());
        bg.addState(new int[] {}, getResources().getDrawable(id));

        // The finish button text is white when enabled and grey otherwise; `toggleItemsPager`
        // disables the button while the pager is open.
        ColorStateList color = new ColorStateList(new int[][] {
                new int[] {
                    android.R.attr.state_enabled
                }, new int[] {}
        }, new int[] {
                Color.WHITE, 0xFF7E7D80
        });
        finishButton = (Button) findViewById(getResources().getIdentifier("state", "id",
                getPackageName()));
        backButton = findViewById(getResources()
                .getIdentifier("back", "id", getPackageName()));
        iconButton = findViewById(getResources()
                .getIdentifier("icon", "id", getPackageName()));
        finishButton.setTextColor(color);
        finishButton.setBackgroundDrawable(bg);
        finishButton.setOnClickListener(new SubmitClickListener(this));
        backButton.setOnClickListener(new ShowClickListener(this));
        iconButton.setOnClickListener(new ShowClickListener2(this));
        titleView = (TextView) findViewById(getResources()
                .getIdentifier("title", "id", getPackageName()));
        // The title comes from the "title" extra that `startForResult` puts in the intent.
        titleView.setText(getIntent().getStringExtra("title"));
    }

    /**
     * Returns true only when the activity is finishing as cancelled; every other branch undoes one
     * level and reports the key as handled. Levels are checked in order: the open pager, then a
     * running search, then the edited step, which returns to text editing through `advanceStep`.
     */
    public boolean handleBackPress() {
        boolean result = true;
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            finishButton.setEnabled(true);
            result = false;
        } else if (searching) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            searching = false;
            submitStatus = SubmitStatus.SUBMIT_STATUS_INPUT;
            inputText.setVisibility(View.VISIBLE);
            imageSelectView.setIsSelecting(false);
            backgroundImage.setVisibility(View.VISIBLE);
            textLabel.setVisibility(View.INVISIBLE);
            UiUtils.showKeyboard(this, inputText);
            // Cancelling the task as well keeps a late result from reaching `onSearchResult` after
            // the screen has gone back to input.
            searchController.cancelSearch();
            result = false;
        } else if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITED) {
            advanceStep();
            result = false;
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            result = true;
        }

        return result;
    }

    /**
     * 提交结果
     */
    public void submit() {
        // Acts on the current step. At input it starts a search when the network is up and the
        // text is not blank. At editing it confirms the text. At edited, once no search is
        // pending, it captures the picture and returns it.
        if (submitStatus == SubmitStatus.SUBMIT_STATUS_INPUT) {
            if (NetworkUtils.getNetworkType(getApplicationContext()) == NetworkType.UNAVAIL) {
                UiUtils.showToast(this, "当前网络不可用,请检查你的网络设置。");
            } else {
                contentText = inputText.getText().toString();
                // Text made only of spaces does nothing. The status moves to edited before the
                // search returns, and `onSearchResult` sets it back to input on an error code.
                if (contentText == null || contentText.trim().length() != 0) {
                    submitStatus = SubmitStatus.SUBMIT_STATUS_EDITED;
                    inputText.setVisibility(View.INVISIBLE);
                    imageSelectView.setIsSelecting(false);
                    backgroundImage.setVisibility(View.GONE);
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(inputText.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    textLabel.setVisibility(View.INVISIBLE);
                    // The loading dialog is shown only when the controller reports that a search
                    // started.
                    boolean result = searchController.search(contentText);
                    if (result) {
                        showLoadingDialog();
                    }
                    searching = true;
                }
            }
        } else if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITING) {
            advanceStep();
        } else if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITED) {
            if (!searching) {
                final Intent data = new Intent();
                // The file name is "bb_img_" followed by the current time in milliseconds and
                // ".jpg", so each completion writes a new file.
                String savePath = BBSdk.SAVE_FILE_PREFIX + System.currentTimeMillis() + ".jpg";
                final byte[] result = captureBitmap(savePath);
                if (result != null) {
                    File file = FileUtils.getFile(savePath);
                    data.putExtra(BBSdk.KEY_CONTENT, contentText);
                    if (file != null) {
                        // The absolute path is added only when `FileUtils` resolves the name; the
                        // bytes and caption are always included.
                        data.putExtra(BBSdk.KEY_BITMAPPATH, file.getAbsolutePath());
                    }
                    data.putExtra(BBSdk.KEY_BITMAP, result);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    public void postDelayedAction() {
        // Runs `ShowTextRunnable` 150 ms later on the current thread's looper.
        new Handler().postDelayed(new ShowTextRunnable(this), 150);
    }

    /**
     * 处理点击确定后的跳转
     */
    public void advanceStep() {
        // Handles the three active steps. From input it calls `submit` for non-empty text. From
        // editing, non-blank text moves to edited and the caption label is updated. From edited it
        // reopens text editing, unless the pager is showing.
        if (submitStatus == SubmitStatus.SUBMIT_STATUS_INPUT) {
            contentText = inputText.getText().toString();
            if (contentText != null && contentText.length() != 0) {
                submit();
            }
        } else if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITING) {
            // The current input is checked. Text made only of spaces keeps the editing step.
            if (inputText.getText().toString().trim().length() != 0) {
                inputText.setVisibility(View.INVISIBLE);
                imageSelectView.setIsSelecting(true);
                backgroundImage.setVisibility(View.GONE);
                submitStatus = SubmitStatus.SUBMIT_STATUS_EDITED;
                finishButton.setText("完成");
                contentText = inputText.getText().toString();

                textLabel.setText(contentText);
                textLabel.setVisibility(View.VISIBLE);
                UiUtils.hideKeyboard(this, inputText);
                editingCounter = 0;
            }
        } else if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITED) {
            if (viewPager.getVisibility() != View.VISIBLE) {
                inputText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                imageSelectView.setIsSelecting(false);
                submitStatus = SubmitStatus.SUBMIT_STATUS_EDITING;
                finishButton.setText("下一步");
                textLabel.setVisibility(View.INVISIBLE);
                UiUtils.showKeyboard(this, inputText);
                inputText.requestFocus();
                // `FocusInputRunnable` runs 700 ms later, after the keyboard has been asked to
                // show.
                scheduleStepTransition();

            }
        }
    }

    public void scheduleStepTransition() {
        new Handler().postDelayed(new FocusInputRunnable(this), 700);
    }

    public void hideKeyboard() {
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void initBottomButtons() {
        changeImageView = (TextView) findViewById(getResources().getIdentifier(
                "bottom_change_image", "id", getPackageName()));
        editWordView = (TextView) findViewById(getResources().getIdentifier("icon_edit_word", "id",
                getPackageName()));
        // The "change image" view forwards to `PrevClickListener` and the "edit word" view to
        // `NextClickListener`.
        changeImageView.setOnClickListener(new PrevClickListener(this));
        editWordView.setOnClickListener(new NextClickListener(this));
    }

    public void initTextLabel() {
        textLabel = (StrokeTextView) findViewById(getResources().getIdentifier(
                "submit_text_label", "id", getPackageName()));
        if (textLabel != null) {
            textLabel.setOnClickListener(new RefreshClickListener(this));
            textLabel.setVisibility(View.INVISIBLE);
            textLabel.setText("");
            textLabel.setTextSize(30f);
            textLabel.setTextColor(Color.WHITE);
            try {
                // A stored font is applied only if its file still exists; any error while loading
                // it leaves the default typeface.
                if (ActionDispatcher.getInstance().getFontName() != null) {
                    File fontFile = FileUtils.getFile(ActionDispatcher.getInstance()
                            .getFontName());
                    if (fontFile.exists()) {
                        customTypeface = Typeface.createFromFile(fontFile);

                        textLabel.setTypeface(customTypeface);
                        fontClickCount = 2;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void initViewPager() {
        // The list must exist before any search result arrives, because `fillItemViews` adds to it
        // without creating it.
        if (itemViews == null) {
            itemViews = new ArrayList();
        }
        viewPager = (CenterViewPager) findViewById(getResources().getIdentifier("viewPager1",
                "id", getPackageName()));
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public void onItemsReady() {

    }

    public void updateItemsText() {
        // Brings every thumbnail's caption and colour mode up to date before the pager is shown.
        for (int i = 0; i < itemViews.size(); i++) {
            ((SubmitMultiSelectImgView) itemViews.get(i)).setTextContent(inputText.getText()
                    .toString(), textColorInverted);
        }
    }

    /**
     * 处理从系统相册选择的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 5001 is the gallery pick. The chosen image's file path is read from the
            // media store's data column.
            if (requestCode == 5001) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
                };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null,
                        null, null);
                boolean hasRow = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // 图片的保存路径. An empty cursor or one without the data column leaves the picture
                // as it is.
                imagePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
                if (imagePath == null) {
                    return;
                }
                // The file is decoded with limits of 600 by 1000, and the selection view then
                // resets its frame to the new bitmap.
                imageSelectView.setImageBitmap(BitmapUtils.getInstance().decodeFile(imagePath,
                        600, 1000));
                imageSelectView.reInitBitmap();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatibleUtil.openGpu(this);
        // The init calls depend on order: the title bar, text field and label must exist before
        // the search result and back-key paths use them, and `initViewPager` creates `itemViews`.
        // The status starts at input.
        setContentView(getResources().getIdentifier("bb_match_activity", "layout", getPackageName()));
        searchController = new SearchController(this);
        searchController.setListener(searchListener);
        screenWidth = UiUtils.getScreenWidth(this);
        initTitleBar();
        initBackgroundImage();

        initEditText();
        initBottomButtons();
        initTextLabel();
        initViewPager();
        initImageLoader();
        downloadFontIfNeeded();

        submitStatus = SubmitStatus.SUBMIT_STATUS_INPUT;
        cropRect = new Rect();
        cropRect.left = -1;
    }

    @Override
    protected void onDestroy() {
        // Closing the editor also clears the loader's disk cache and the "cache" folder through
        // `BBSdk.clearImage`.
        UiUtils.hideKeyboard(this, inputText);
        Logger.logDebug(this.getClass().getName(), "onDestroy", "");
        super.onDestroy();
        System.gc();
        BBSdk.clearImage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reaches the default handling only when `handleBackPress` decided to
            // finish; otherwise it is consumed.
            flag = handleBackPress();
        }
        if (flag) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen leaves the foreground.
        hideKeyboard();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Errors while restoring state are logged and swallowed, so a failed restore does not
            // stop the activity.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable e) {
            Logger.logError(getClass(), "onRestoreInstanceState", e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo("SubmitActivity", "onResume", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void toggleItemsPager() {
        // Works only in the edited step. It toggles the result pager and disables the finish
        // button while the pager is open. A fresh adapter is bound each time it opens, and it
        // opens only if there are items.
        if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITED) {
            if (viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);
                finishButton.setEnabled(true);
            } else {
                updateItemsText();
                finishButton.setEnabled(false);
                if (itemViews.size() > 0) {
                    onItemsReady();
                    viewPager.setVisibility(View.VISIBLE);
                    bindPagerAdapter();
                    viewPager.setCurrentItem(currentItemIndex);
                }
            }
        }
    }

    /**
     * 修改文字样式
     */
    public void toggleTextStyle() {
        if (submitStatus == SubmitStatus.SUBMIT_STATUS_EDITED) {
            // Each call advances a four-step cycle. The custom typeface is used when the count mod
            // 4 is 2 or 3, and the colours swap on odd counts. For example, starting from 2: 3
            // gives custom inverted, 4 default inverted, 5 default normal, 6 custom normal.
            // Without a custom font only the colours change, on every second call.
            fontClickCount++;
            if (customTypeface != null) {
                try {
                    if (fontClickCount % 4 >= 2) {
                        textLabel.setTypeface(customTypeface);
                    } else {
                        textLabel.setTypeface(Typeface.DEFAULT);
                    }
                    editingCounter = 0;
                } catch (Exception e) {

                }
            }

            if (fontClickCount % 2 == 1) {
                if (textColorInverted) {
                    textColorInverted = false;
                    textLabel.setContentColor(Color.BLACK, Color.WHITE);
                } else {
                    textColorInverted = true;
                    textLabel.setContentColor(Color.WHITE, Color.BLACK);
                }
            }
        }
    }

    public void bindPagerAdapter() {
        if (viewPager != null) {
            // A new adapter is created on each bind so it reflects the current `itemViews`.
            viewPager.setAdapter(new PhotoPagerAdapter(this));
        }
    }
}
