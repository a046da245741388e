package com.telmenex.constant;

/**
 * 常量类
 */
public class Constant {
    //http服务器地址
    public static final String HTTP_SERVER_URL = "https://app.service.example";
}
