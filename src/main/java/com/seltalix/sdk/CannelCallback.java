/*
 * CustomDialog calls this when its dialog is dismissed without the exit button being pressed.
 */
package com.seltalix.sdk;

/**
 * 用于客户端得知玩家未退出游戏而离开退出对话框
 */
public interface CannelCallback {
    void cannel();
}
