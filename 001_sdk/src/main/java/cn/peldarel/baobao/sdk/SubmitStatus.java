/*
 * Steps of the editor flow; `MatcherActivity` moves between input, editing and edited.
 */
package cn.peldarel.baobao.sdk;

enum SubmitStatus {
    SUBMIT_STATUS_INPUT, // 输入
    SUBMIT_STATUS_EDITING, // 输入
    SUBMIT_STATUS_EDITED, // 编辑图片
    SUBMIT_STATUS_SELECTING,
    SUBMIT_STATUS_END
}
