package com.net.basic.models;

/**
 * 说明：业务失败时交给BizResultReceiver的错误描述
 */
public class BizErrorModel {
}
