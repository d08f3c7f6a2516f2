/*
 * A single no-argument, no-result hook; each implementer decides what exit does.
 */
package com.seltalix.sdk;

/**
 * 用于客户端退出游戏
 */
public interface ExitCallBack {
    void exit();
}
