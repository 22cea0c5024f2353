package com.velvabex.gamelauncher.launch;

import android.text.style.ClickableSpan;

// 协议文本中的可点击链接
public abstract class CustomClickableSpan extends ClickableSpan {
}
