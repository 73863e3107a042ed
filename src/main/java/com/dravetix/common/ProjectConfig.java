package com.dravetix.common;

/**
 * 项目配置项
 * 
 */
public class ProjectConfig {

	//包名(不能含有·-)
	public static String PackageName = "com.henbeng.bzl";
	//应用中文名称
	public static String AppCnName = "";
	//应用英文名称
	public static String AppEnName = "";
	// 是否启用手机号码前缀
	public static boolean IsUsePhonePrefix = false;
	// 手机号码前缀
	public static String PhonePrefix = "0081";
	// 本地HTML文件路径
	public static String HybridPath = "file:///android_asset/webapp/uutravel/";
	// 启动页
	public static String HybridStartUpPage = "index.html";
	// 是否自动检查更新
	public static Boolean IsAuotCheckUpadte = false;
	// 检查版本信息路径
	public static String CheckUpdateUrl = "http://203.0.113.16:54322/Master/GetVersion";
	// 文件上传地址
	public static String UploadUlr = "http://203.0.113.104/upload/upload.aspx";
	// 接口地址
	public static String InterfaceUrl = "http://203.0.113.16:54322/UUInf2";

}
