package com.netease.mobimail.util;

/**
 * 空的占位类
 */
class Placeholder {
}
