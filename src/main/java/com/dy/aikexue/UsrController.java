package com.dy.aikexue;

/**
 * 用户相关的数据
 * 管理器
 */
public class UsrController {
}
