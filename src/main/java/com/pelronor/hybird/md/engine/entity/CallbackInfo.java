package com.pelronor.hybird.md.engine.entity;

//回调给页面的结果: data 与 error 为 JSON 文本或 null
public class CallbackInfo {
	public String callbackId;
	public String data;
	public String error;
}
