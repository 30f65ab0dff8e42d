package com.baidu.tbadk.core.atomData;

/**
 * The intent config that PayActivity is registered under with TbadkApplication.RegisterIntent.
 */
public class PayActivityConfig {
}
