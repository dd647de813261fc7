/*
 * Builds a settings screen: controls are bound from the layout, given positions and sizes in code
 * from the screen's pixel size, then colored to match stored preferences. Each row's click writes
 * a preference through Prefs and recolors the row, and language buttons go through setLocale,
 * which saves and applies the locale and then refreshes colors and labels. The upgrade row gives a
 * file path to the shared DeviceManager, registers this activity as its progress listener and
 * shows a full-screen overlay that onProgress updates on the UI thread. Back press and onDestroy
 * detach the listener. A WiFi row appears or disappears after exactly ten title taps followed by a
 * long press.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.idam3.R;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxUpgradeView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.io.File;
import java.util.Locale;

import unnamed.BufferManager;
import unnamed.DeviceManager;
import unnamed.LanguageHelper;
import unnamed.Prefs;
import unnamed.ViewUtils;

/**
 * 设置Activity
 */
public class SetActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener, lxVTextBtn.OnSelectListener, DeviceManager.OnProgressListener {

    // Setting Controls
    public FrameLayout titleView;
    public ImageView returnButton;
    public TextView titleText;
    /**
     * Counts short taps on the title since the last long press. onLongClick toggles the WiFi row
     * only when the count is exactly 10, and it always resets the count to 0.
     */
    public int titleClickCount=0;
    public ScrollView scrollView;
    public FrameLayout wifiView;
    public TextView wifiText;
    public TextView wifiButton;
    public lgInputView wifiInput;
    public FrameLayout ctrlView;
    public TextView ctrlModeText;
    public TextView ctrlModeLeft;
    public TextView ctrlModeRight;
    public FrameLayout udrlView;
    public TextView udrlText;
    public lxVTextBtn udrlShowButton;
    public lxVTextBtn udrlHiddenButton;
    public FrameLayout helpView;
    public TextView helpText;
    public TextView helpButton;

    public FrameLayout upgradeContainer;
    public TextView upgradeText;
    public TextView upgradeButton;
    /**
     * Stays null until bindViews assigns it. onBackPressed and onProgress read it without a null
     * check, so bindViews must have run first.
     */
    public lxUpgradeView upgradeView=null;
    /**
     * Obtained once when the activity is constructed. Its progressListener field is set here when
     * an upgrade starts and cleared on back press or onDestroy.
     */
    public DeviceManager upgradeManager=DeviceManager.getInstance();

    public FrameLayout languageView;
    public TextView languageText;
    public TextView languageZhButton;
    public TextView languageZhTwButton;
    public TextView languageEnButton;
    public TextView languageDeButton;
    public TextView languageFrButton;
    public TextView languageItButton;
    public TextView languageEsButton;
    public TextView languageJaButton;
    public TextView languageKoButton;
    public TextView languageRuButton;
    public TextView languageTrButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);

        LanguageHelper.applyLocale(this);

        // bindViews and initWifi must run before layoutViews, because layoutViews sizes every view
        // field they assign. Calling it earlier would dereference null fields.
        this.bindViews();
        this.initWifi();
        this.layoutViews();
        // 控制方式：左右手
        boolean UserDataRLHand = (boolean) Prefs.get(this, "UserDataRLHand", false);
        // With the default of false, the left-hand button is highlighted.
        this.setCtrlModeColors(UserDataRLHand);
        // 显示语言
        Locale locale2Set = LanguageHelper.getLocale(this);
        this.updateLanguageColors(locale2Set);
        // 漏斗线框模式：显示或隐藏
        boolean UserDataUdrlMode = (boolean) Prefs.get(this, "UserDataUdrlMode", false);
        this.setUdrlMode(UserDataUdrlMode);
    }

    /**
     * Static accessor used by the onProgress runnable. It returns the field as it stands,
     * including null before bindViews.
     */
    public static lxUpgradeView getUpgradeView(SetActivity activity) {
        return activity.upgradeView;
    }

    // 对控件和布局绑定和初始化显示值
    public final void bindViews() {
        titleView = findViewById(R.id.act_set_title_view);
        returnButton = findViewById(R.id.act_set_return_btn);
        returnButton.setOnClickListener(this);
        titleText = findViewById(R.id.act_set_title);
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(this);
        scrollView = findViewById(R.id.act_set_scrollview);
        ctrlView = findViewById(R.id.act_set_ctrlView);
        ctrlModeText = findViewById(R.id.act_set_ctrlModeText);
        ctrlModeLeft = findViewById(R.id.act_set_ctrlMode_l);
        ctrlModeLeft.setOnClickListener(this);
        ctrlModeRight = findViewById(R.id.act_set_ctrlMode_r);
        ctrlModeRight.setOnClickListener(this);
        helpView = findViewById(R.id.act_set_htlp_view);
        helpText = findViewById(R.id.act_set_help_text);
        helpButton = findViewById(R.id.act_set_help);
        helpButton.setOnClickListener(this);
        upgradeContainer = findViewById(R.id.act_set_upgrade_view);
        upgradeText = findViewById(R.id.act_set_upgrade_text);
        upgradeButton = findViewById(R.id.act_set_upgrade);
        upgradeButton.setOnClickListener(this);
        languageView = findViewById(R.id.act_set_language_view);
        languageText = findViewById(R.id.act_set_language);
        languageZhButton = findViewById(R.id.act_set_language_zh);
        languageZhButton.setOnClickListener(this);
        languageZhTwButton = findViewById(R.id.act_set_language_zhtw);
        languageZhTwButton.setOnClickListener(this);
        languageEnButton = findViewById(R.id.act_set_language_en);
        languageEnButton.setOnClickListener(this);
        languageDeButton = findViewById(R.id.act_set_language_de);
        languageDeButton.setOnClickListener(this);
        languageFrButton = findViewById(R.id.act_set_language_fr);
        languageFrButton.setOnClickListener(this);
        languageItButton = findViewById(R.id.act_set_language_it);
        languageItButton.setOnClickListener(this);
        languageEsButton = findViewById(R.id.act_set_language_es);
        languageEsButton.setOnClickListener(this);
        languageJaButton = findViewById(R.id.act_set_language_ja);
        languageJaButton.setOnClickListener(this);

        languageKoButton = findViewById(R.id.act_set_language_ko);
        languageKoButton.setOnClickListener(this);
        languageRuButton = findViewById(R.id.act_set_language_ru);
        languageRuButton.setOnClickListener(this);
        languageTrButton = findViewById(R.id.act_set_language_tr);
        languageTrButton.setOnClickListener(this);
        // Hidden, and layoutViews never gives it a frame, so ten language buttons are visible.
        languageTrButton.setVisibility(View.GONE);
        udrlView = findViewById(R.id.act_set_UdrlView);
        udrlText = findViewById(R.id.act_set_UdrlText);
        udrlShowButton = findViewById(R.id.act_set_UdrlShow);
        // onSelect tells the two buttons apart by reference, so this listener must be set on both.
        udrlShowButton.selectListener = this;
        udrlHiddenButton = findViewById(R.id.act_set_UdrlHidn);
        udrlHiddenButton.selectListener = this;
        upgradeView = findViewById(R.id.upgradeView);
        // 0xFFFF6B6B is the same accent color used elsewhere on this screen to mark the selected
        // option.
        udrlShowButton.setup(
                R.drawable.udrl_mode_show, R.drawable.udrl_mode_show,
                getString(R.string.ctrl_mode_udrl_show), Color.WHITE, 0xFFFF6B6B);
        udrlHiddenButton.setup(
                R.drawable.udrl_mode_hidn, R.drawable.udrl_mode_hidn,
                getString(R.string.ctrl_mode_udrl_hidn), Color.WHITE, 0xFFFF6B6B);
        // scale
        udrlShowButton.setImgSel(0.67f);
        udrlHiddenButton.setImgSel(0.67f);
    }

    public final void initWifi() {
        wifiView = findViewById(R.id.act_set_wifi_view);
        wifiText = findViewById(R.id.act_set_wifi_text);
        wifiButton = findViewById(R.id.act_set_wifi_btn);
        wifiButton.setOnClickListener(this);
        wifiInput = findViewById(R.id.act_set_wifi_ipt);
        // Starts empty. The WiFi button in onClick reads the text typed here.
        wifiInput.setup(lgInputView.Type.TEXT, "", "WiFi SSID");
        // The stored flag is the one that onLongClick flips, so the row keeps its visibility
        // across launches.
        boolean UserDataSetWiFi = (boolean) Prefs.get(this, "UserDataSetWiFi", false);
        this.setWifiVisible(UserDataSetWiFi);
    }

    // 布局调整
    public final void layoutViews() {
        // All sizes are raw pixels taken from the display, not dp. Example used below for a
        // 1920×1080 screen: tvh=118.8 and tvm=27.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        // 大小
        float tvh = H * 0.11f, tvm = H * 0.025f;
        ViewUtils.setFrame(0, 0, W, tvh, titleView);
        ViewUtils.setFrame(tvm, 0, tvh, tvh, returnButton);
        ViewUtils.setFrame(0, 0, W, tvh, titleText);
        // 升级界面布局
        ViewUtils.setFrame(0, 0, W, H, upgradeView);
        // 滚动View
        ViewUtils.setFrame(0, tvh, W, H - tvh, scrollView);

        // 高度调整
        float _h = H * 0.15f * 0.7f, _hBtn = _h * 1.5f * 0.8f;
        // 宽度调整
        float _w = W - tvm * 8, _w2 = _w / 2;
        float _height = _h * 1.5f;
        float ctrlViewX = (W - _w) / 2;
        float ctrlViewY = (_height - _h) / 2;
        // 语言块高度：四行按钮
        float Y2 = (_h + ctrlViewY) * 4 + ctrlViewY;
        // w2 fits three buttons in the right half and w21 fits two, each minus a tvm gap:
        // 852/3−27=257 and 852/2−27=399.
        float w2 = (_w - _w2) / 3 - tvm;
        float w21 = (_w - _w2) / 2 - tvm;
        // 第1个块：控制方式
        ViewUtils.setFrame(ctrlViewX, tvm, _w, _height, ctrlView);
        // 第2个块：漏斗线框模式
        ViewUtils.setFrame(ctrlViewX, tvm + _height + tvm, _w, _height, udrlView);
        // 第3个块：语言
        ViewUtils.setFrame(ctrlViewX, tvm + _height + tvm + _height + tvm, _w, Y2, languageView);
        // 第4个块：固件升级
        ViewUtils.setFrame(ctrlViewX, tvm + _height + tvm + _height + tvm + Y2 + tvm, _w, _height, upgradeContainer);
        // 第5个块：帮助
        ViewUtils.setFrame(ctrlViewX, tvm + _height + tvm + _height + tvm + Y2 + tvm + _height + tvm, _w, _height, helpView);
        // 第6个块：WiFi
        ViewUtils.setFrame(ctrlViewX, tvm + _height + tvm + _height + tvm + Y2 + tvm + _height + tvm + _height + tvm, _w, _height, wifiView);

        // 左右手和它的两侧Text
        ViewUtils.setFrame(0, 0, _w2, _height, ctrlModeText);
        // Both hand buttons are 1.3×w2 wide (334.1). The right one starts one tvm gap after the
        // left, ending at 1547.2, inside _w=1704.
        ViewUtils.setFrame(_w2, ctrlViewY, w2 * 1.3f, _h, ctrlModeLeft);
        ViewUtils.setFrame(_w2 + w2 * 1.3f + tvm, ctrlViewY, w2 * 1.3f, _h, ctrlModeRight);
        // 漏斗线框
        ViewUtils.setFrame(0, 0, _w2, _height, udrlText);
        // These buttons are taller (_hBtn = 1.2×_h) and are centered with (_height−_hBtn)/2:
        // (170.1−136.08)/2 = 17.01.
        ViewUtils.setFrame(_w2, (_height - _hBtn) / 2, w21, _hBtn, udrlShowButton);
        ViewUtils.setFrame(_w2 + w21 + tvm, (_height - _hBtn) / 2, w21, _hBtn, udrlHiddenButton);
        // 帮助
        ViewUtils.setFrame(0, 0, _w2, _height, helpText);
        ViewUtils.setFrame(_w2, (_height - _h) / 2, w2 * 1.3f, _h, helpButton);
        // 升级
        ViewUtils.setFrame(0, 0, _w2, _height, upgradeText);
        ViewUtils.setFrame(_w2, (_height - _h) / 2, w2 * 1.3f, _h, upgradeButton);
        // 语言
        ViewUtils.setFrame(0, (Y2 - _height) / 2, _w2, _height, languageText);
        // Grid of three columns and four rows. Column c starts at _w2 + c×(w2+tvm). Row r's top is
        // ctrlViewY + r×(_h+ctrlViewY), so row 3 spans 453.6 to 567, inside Y2=595.35. Only
        // Traditional Chinese occupies row 3.
        ViewUtils.setFrame(_w2, (_height - _h) / 2, w2, _h, languageZhButton);
        ViewUtils.setFrame(_w2 + w2 + tvm, (_height - _h) / 2, w2, _h, languageEnButton);
        ViewUtils.setFrame(_w2 + (w2 + tvm) * 2, (_height - _h) / 2, w2, _h, languageDeButton);
        ViewUtils.setFrame(_w2, (_height - _h) / 2 + (_h + ((_height - _h) / 2)), w2, _h, languageFrButton);
        ViewUtils.setFrame(_w2 + w2 + tvm, (_height - _h) / 2 + (_h + ((_height - _h) / 2)), w2, _h, languageItButton);
        ViewUtils.setFrame(_w2 + (w2 + tvm) * 2, (_height - _h) / 2 + (_h + ((_height - _h) / 2)), w2, _h, languageEsButton);
        ViewUtils.setFrame(_w2, (_height - _h) / 2 + (_h + ((_height - _h) / 2)) * 2, w2, _h, languageJaButton);
        ViewUtils.setFrame(_w2 + w2 + tvm, (_height - _h) / 2 + (_h + ((_height - _h) / 2)) * 2, w2, _h, languageKoButton);
        ViewUtils.setFrame(_w2 + (w2 + tvm) * 2, (_height - _h) / 2 + (_h + ((_height - _h) / 2)) * 2, w2, _h, languageRuButton);
        ViewUtils.setFrame(_w2, (_height - _h) / 2 + (_h + ((_height - _h) / 2)) * 3, w2, _h, languageZhTwButton);
        // WiFi
        ViewUtils.setFrame(0, 0, _w2, _height, wifiText);
        // Unlike the other rows, the WiFi controls start at _w2/2+tvm. The input is three
        // button-widths wide and the button follows after another tvm gap.
        ViewUtils.setFrame(_w2 / 2 + tvm, ctrlViewY, w2 * 3, _h, wifiInput);
        ViewUtils.setFrame(_w2 / 2 + w2 * 3 + tvm * 2, ctrlViewY, w2, _h, wifiButton);
        // 大小
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvh * 0.55f);
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.55f);
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        ctrlModeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        ctrlModeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        // 按钮Text
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        // 语言按钮Text
        languageZhButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageZhTwButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageEnButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageJaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageDeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageFrButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageItButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageEsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageKoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageTrButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        languageRuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _h * 0.35f);
        // 边框，圆角设置
        ViewUtils.setRoundBackground(0xFF444444, 0, 0, _h / 4, ctrlView);
        ViewUtils.setRoundBackground(0xFF444444, 0, 0, _h / 4, udrlView);
        ViewUtils.setRoundBackground(0xFF444444, 0, 0, _h / 4, languageView);
        ViewUtils.setRoundBackground(0xFF444444, 0, 0, _h / 4, helpView);
        ViewUtils.setRoundBackground(0xFF444444, 0, 0, _h / 4, upgradeContainer);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, ctrlModeLeft);
        ctrlModeLeft.setPadding((int) tvm, 0, (int) tvm, 0);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, ctrlModeRight);
        ctrlModeRight.setPadding((int) tvm, 0, (int) tvm, 0);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, helpButton);
        helpButton.setPadding((int) tvm, 0, (int) tvm, 0);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, wifiButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, upgradeButton);
        upgradeButton.setPadding((int) tvm, 0, (int) tvm, 0);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageZhButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageZhTwButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageEnButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageJaButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageDeButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageFrButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageItButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageEsButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageKoButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageTrButton);
        ViewUtils.setRoundBackground(0xFF2B2B2B, 0, 0, _h / 4, languageRuButton);
    }

    // 控制方式：左右手的颜色
    public final void setCtrlModeColors(boolean rightHand) {
        // Exactly one side shows the accent color. Passing true highlights the right-hand button.
        ctrlModeLeft.setTextColor(rightHand ? 0xFFFFFFFF : 0xFFFF6B6B);
        ctrlModeRight.setTextColor(!rightHand ? 0xFFFFFFFF : 0xFFFF6B6B);
    }

    // 漏斗线框和显示隐藏线框
    public final void setUdrlMode(boolean hidden) {
        // The two buttons are always set to opposite states, so exactly one is checked.
        udrlShowButton.setChecked(!hidden);
        udrlHiddenButton.setChecked(hidden);
    }

    // 设置语言
    public void setLocale(Locale target) {
        // 空指针
        if (target == null) return;
        // 获取当前语言
        Locale sysLocale = LanguageHelper.getLocale(this);
        // 没变化
        if (target.toString().equals(sysLocale.toString())) return;
        // 变化了则设置新的语言
        LanguageHelper.saveLocale(this, target);
        // The locale is saved and applied before updateTexts, so getString there returns strings
        // in the new language. Locales are compared by toString, so "en" against a current "en_US"
        // counts as a change.
        LanguageHelper.applyLocale(this);
        // 更新语言的颜色和文字
        this.updateLanguageColors(target);
        // Rewrites the labels from resources so they change without reopening the screen. Only
        // these labels change; the language buttons and the WiFi row keep their text.
        this.updateTexts();
    }

    // 更新语言颜色
    public final void updateLanguageColors(Locale target) {
        // 语言
        Locale zh_sg = new Locale("zh", "SG");
        Locale locale_zh_TW = Locale.TRADITIONAL_CHINESE;
        Locale locale_zh_HK = new Locale("zh", "HK");
        // iType 1=zh CHINA, 2=zh TW
        int iType = 0;
        // Any locale whose language starts with "zh" gives iType 1. Those whose string starts with
        // zh_SG, zh_TW or zh_HK become 2. For example, Locale.CHINA ("zh_CN") stays 1 and "zh_HK"
        // becomes 2.
        if (target.getLanguage().startsWith(Locale.CHINESE.getLanguage())) iType = 1;
        if (iType == 1) {
            if (target.toString().startsWith(zh_sg.toString())
                    || target.toString().startsWith(locale_zh_TW.toString())
                    || target.toString().startsWith(locale_zh_HK.toString())) {
                iType = 2;
            }
        }
        boolean langEnglish = false;
        if (target.getLanguage().startsWith(Locale.ENGLISH.getLanguage())) langEnglish = true;
        boolean langJapanese = false;
        if (target.getLanguage().startsWith(Locale.JAPANESE.getLanguage())) langJapanese = true;
        boolean langGerman = false;
        if (target.getLanguage().startsWith(Locale.GERMAN.getLanguage())) langGerman = true;
        boolean langFrench = false;
        if (target.getLanguage().startsWith(Locale.FRENCH.getLanguage())) langFrench = true;
        boolean langItalian = false;
        if (target.getLanguage().startsWith(Locale.ITALIAN.getLanguage())) langItalian = true;
        boolean langSpanish = false;
        // Spanish and Russian are matched against language codes held by LanguageHelper rather
        // than Locale constants.
        if (target.getLanguage().startsWith(LanguageHelper.LANG_ES)) langSpanish = true;
        boolean langKorean = false;
        if (target.getLanguage().startsWith(Locale.KOREAN.getLanguage())) langKorean = true;
        boolean langRussian = false;
        if (target.getLanguage().startsWith(LanguageHelper.LANG_RU)) langRussian = true;
        // 其他语言时默认选中英文
        boolean langUS = false;
        // langUS is set only when no Chinese or other listed flag matched, so English and every
        // unlisted language highlight the English button. For example, a Turkish locale highlights
        // English, since the Turkish button is always kept white below.
        if (iType == 0) if (!langJapanese)
            if (!langGerman)
                if (!langFrench)
                    if (!langItalian)
                        if (!langSpanish)
                            if (!langKorean)
                                if (!langRussian)
                                    langUS = true;

        languageZhButton.setTextColor(iType == 1 ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageZhTwButton.setTextColor(iType == 2 ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageEnButton.setTextColor(langEnglish || langUS ? 0xFFFF6B6B : 0xFFFFFFFF);

        languageJaButton.setTextColor(langJapanese ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageDeButton.setTextColor(langGerman ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageFrButton.setTextColor(langFrench ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageItButton.setTextColor(langItalian ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageEsButton.setTextColor(langSpanish ? 0xFFFF6B6B : 0xFFFFFFFF);

        languageKoButton.setTextColor(langKorean ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageRuButton.setTextColor(langRussian ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageTrButton.setTextColor(0xFFFFFFFF);
    }


    // Wifi设置界面显示
    public final void setWifiVisible(boolean visible) {
        // GONE removes the row from view. The frame set by layoutViews stays, so showing it again
        // restores the same position.
        wifiView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateTexts() {
        titleText.setText(getString(R.string.act_setting_title));

        ctrlModeText.setText(getString(R.string.ctrl_mode_text));
        ctrlModeLeft.setText(getString(R.string.ctrl_mode_l));
        ctrlModeRight.setText(getString(R.string.ctrl_mode_r));

        helpText.setText(getString(R.string.set_help_text));
        helpButton.setText(getString(R.string.set_help_btn));

        upgradeText.setText(getString(R.string.set_upgrade_text));
        upgradeButton.setText(getString(R.string.set_upgrade_btn));

        languageText.setText(getString(R.string.set_language_text));
        udrlText.setText(getString(R.string.ctrl_mode_udrl_text));
        udrlShowButton.setText(getString(R.string.ctrl_mode_udrl_show));
        udrlHiddenButton.setText(getString(R.string.ctrl_mode_udrl_hidn));
    }

    // 升级中按返回键则取消升级
    @Override
    public void onBackPressed() {
        // While the overlay is up, back cancels the upgrade instead of leaving. The listener is
        // cleared before stopUpgrade, so progress reported while stopping no longer reaches this
        // screen. A second back press then finishes the activity.
        if (upgradeView.getVisibility() == View.VISIBLE) {
            upgradeManager.progressListener = null;
            upgradeManager.stopUpgrade();
            upgradeView.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // The manager is shared and outlives this screen, so it no longer reports to it.
        if (upgradeManager.progressListener == this) upgradeManager.progressListener = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates. Frames from layoutViews are not recomputed here.
        super.onConfigurationChanged(newConfig);
    }

    // 点击事件
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every listener registered in bindViews and initWifi
        // ends up here.
        switch (v.getId()) {
            case R.id.act_set_ctrlMode_l:
                // false means left-handed. The value is stored under UserDataRLHand, which
                // onCreate reads back.
                setCtrlModeColors(false);
                // 保存设置
                Prefs.put(this, "UserDataRLHand", false);
                break;
            case R.id.act_set_ctrlMode_r:
                setCtrlModeColors(true);
                // 保存设置
                Prefs.put(this, "UserDataRLHand", true);
                break;
            case R.id.act_set_help:
                // 启动帮助Activity
                Intent intentHelp = new Intent(this, HelpActivity.class);
                this.startActivity(intentHelp);
                break;
            case R.id.act_set_upgrade:
                File externalFilesDir;
                int eidInFo;
                String imagePath;
                // Until MainActivity.sdkReady is true, only the NoUpdate toast is shown.
                if (!MainActivity.sdkReady) {
                    ViewUtils.showToast(this,getString(R.string.NoUpdate));
                    return;
                }
                externalFilesDir = getExternalFilesDir(null);
                // getExternalFilesDir can return null when shared storage is unavailable. In that
                // case the click does nothing and shows no toast.
                if (externalFilesDir != null) {
                    // The device must be both connected and able to take an upgrade.
                    if ((!upgradeManager.isConnected()) || (!upgradeManager.isUpgradeSupported())) {
                        ViewUtils.showToast(this, getString(R.string.plsConnect));
                        return;
                    }
                    // The image is a fixed file name in the app's external files directory. Its
                    // existence is not checked here; startUpgrade receives just the path.
                    imagePath = externalFilesDir.getAbsolutePath() + "/JL_ACSFC_pk.bfu";
                    eidInFo = upgradeManager.startUpgrade(imagePath);
                    upgradeManager.progressListener = this;
                    // Reset before the overlay is shown, so a value left from an earlier run is
                    // not displayed.
                    upgradeView.setProgress(0);
                    // A negative result is shown as eight hex digits, so -1 gives
                    // "error:0xffffffff".
                    upgradeView.setVisibility(eidInFo < 0 ? View.GONE : View.VISIBLE);
                    if (eidInFo < 0) {
                        upgradeManager.stopUpgrade();
                        ViewUtils.showToast(this, String.format(Locale.ENGLISH, "error:0x%08x", eidInFo));
                    }
                }
                break;
            case R.id.act_set_language_zh://中文简体
                // Each language button passes a fixed Locale. setLocale returns early when it
                // matches the current one.
                setLocale(Locale.CHINA);
                break;
            case R.id.act_set_language_en://英文
                setLocale(Locale.ENGLISH);
                break;
            case R.id.act_set_language_zhtw://中文繁體
                setLocale(Locale.TRADITIONAL_CHINESE);
                break;
            case R.id.act_set_language_ja://日文
                setLocale(Locale.JAPANESE);
                break;
            case R.id.act_set_language_de://德语
                setLocale(Locale.GERMAN);
                break;
            case R.id.act_set_language_fr://法语
                setLocale(Locale.FRENCH);
                break;
            case R.id.act_set_language_it://意大利语
                setLocale(Locale.ITALIAN);
                break;
            case R.id.act_set_language_es://西班牙语
                // Spanish, Turkish and Russian are built from LanguageHelper's language codes with
                // no country.
                setLocale(new Locale(LanguageHelper.LANG_ES));
                break;
            case R.id.act_set_language_ko://朝鲜语
                setLocale(Locale.KOREAN);
                break;
            case R.id.act_set_language_tr://土耳其语
                setLocale(new Locale(LanguageHelper.LANG_TR));
                break;
            case R.id.act_set_language_ru://俄罗斯语
                setLocale(new Locale(LanguageHelper.LANG_RU));
                break;
            case R.id.act_set_return_btn:
                this.finish();
                break;
            case R.id.act_set_title:
                // Only counted here. onLongClick decides what ten taps mean.
                titleClickCount++;
                break;
            case R.id.act_set_wifi_btn:
                // wifi设置
                String wifi = wifiInput.getText();
                // Rejects both null and empty input before any device call.
                if (TextUtils.isEmpty(wifi)) {
                    ViewUtils.showToast(this, "请输入WiFi SSID.");
                    return;
                }

                if (!upgradeManager.isConnected()) {
                    ViewUtils.showToast(this, getString(R.string.plsConnect));
                    return;
                }

                // A negative result is an error code, which getErrorText turns into the message.
                // Any other value counts as success.
                int ret = upgradeManager.setWifiSsid(wifi);
                String message = "成功";
                if (ret < 0) {
                    message = upgradeManager.getErrorText(ret);
                }
                ViewUtils.showToast(this, "设置:" + message);
                break;
        }
    }

    // 标头长按
    @Override
    public boolean onLongClick(View v) {
        // Ten taps then a long press toggles the row; nine or eleven taps then a long press only
        // resets the count. Returning true marks the long press as handled, so it does not also
        // fire onClick and add a tap.
        if (v.getId() == R.id.act_set_title) {
            if (titleClickCount == 10) {
                boolean UserDataSetWiFi = (boolean) Prefs.get(this, "UserDataSetWiFi", false);
                UserDataSetWiFi = !UserDataSetWiFi;
                setWifiVisible(UserDataSetWiFi);
                // Stored so that initWifi restores the same visibility on the next launch.
                Prefs.put(this, "UserDataSetWiFi", UserDataSetWiFi);
            }
            titleClickCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onProgress(BufferManager bufferManager, int state, final float progress) {
        // View updates must run on the UI thread, so the work is posted there. bufferManager is
        // not used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative state is shown in hex. Otherwise progress is a fraction, so 0.5
                // shows 50. At STATE_DONE the finish toast is shown and the overlay is hidden.
                if (state < 0) {
                    ViewUtils.showToast(SetActivity.this, String.format(Locale.ENGLISH, "error:0x%08x", state));
                } else {
                    // progress is scaled to a whole percent and truncated, so 0.999 shows 99.
                    getUpgradeView(SetActivity.this).setProgress((int) (progress * 100));
                    if (state == DeviceManager.STATE_DONE) {
                        ViewUtils.showToast(SetActivity.this, SetActivity.this.getString(R.string.Update_UpEd));
                        getUpgradeView(SetActivity.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onSelect(lxVTextBtn button) {
        // Buttons are compared by reference. Selecting Show stores false, meaning not hidden.
        if (button == udrlShowButton) {
            setUdrlMode(false);
            Prefs.put(this, "UserDataUdrlMode", false);
        } else if (button == udrlHiddenButton) {
            setUdrlMode(true);
            Prefs.put(this, "UserDataUdrlMode", true);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

}
