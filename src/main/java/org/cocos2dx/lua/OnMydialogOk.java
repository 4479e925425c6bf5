/*
 * Callback through which MyDialog reports which button closed it.
 */
package org.cocos2dx.lua;

/**
 * 对话框按钮回调，ok 为 true 表示确定，false 表示取消
 */
public interface OnMydialogOk {
    void onModalResult(boolean ok);
}
