package com.vk.api.sdk;

public final class R {
  private R() {
  }

  public static final class id {
    private id() {
    }

    public static final int progress = 2131296720;

    public static final int webView = 2131296981;
  }

  public static final class layout {
    private layout() {
    }

    public static final int vk_webview_auth_dialog = 2131493050;
  }

  public static final class string {
    private string() {
    }

    public static final int vk_captcha_hint = 2131689723;

    public static final int vk_confirm = 2131689724;

    public static final int vk_retry = 2131689725;
  }

  public static final class style {
    private style() {
    }

    public static final int VK_Transparent = 2131755515;
  }
}
