package com.torbedor.iReader.ui.view.widget.editor;

import http.HttpEvent;
import http.HttpEventListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotView;
import com.torbedor.net.HttpChannel;

import stats.EditorStats;
import stats.ReaderStats;

import util.StringUtil;

import dimen.Dimens;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every control shares one onClick that dispatches by
 * comparing the clicked view against the stored view fields.
 */
public class ZyEditorView extends FrameLayout implements View.OnClickListener
{
  /** 沉浸式输入 */
  public static final int MODE_FULLSCREEN = 1;
  /** 普通模式 */
  public static final int MODE_NORMAL = 2;
  /** 面板状态1(收起键盘,展示表情) */
  public static final int PANEL_KEYBOARD = 1;
  /** 面板状态2(弹出键盘) */
  public static final int PANEL_EMOT = 2;
  //动画执行时间
  public static final int ANIM_DURATION_MS = 400;

  //允许输入的最大字数
  public int maxLength;
  //字数提示
  @VersionCode(750)
  public String maxLengthHint;
  //字数提示颜色
  public int normalColor;
  /**
   * Applied to countView once the formatted length passes maxLength; normalColor is used
   * otherwise.
   */
  public int errorColor;
  //UI交互监听器
  public ZyEditorHelper.IUIListener uiListener;
  //逻辑交互监听器
  public ZyEditorHelper.IInteractListener interactListener;
  //布局模式
  public int layoutMode;//沉浸式输入,普通
  //输入框
  public ZyEditText editText;
  //控制栏
  public View controlBar;
  //表情面板
  public ZyEditorEmotView emotView;
  //切换表情,键盘
  public ImageView switchView;
  //提交
  public TextView submitView;
  //调整区域
  public View adjustView;
  //字数提示
  public TextView countView;
  //插入图片
  public ImageView insertImgView;
  //插入图片图标色彩
  public int tintColor;
  //是否已授权活动插图
  public boolean imgAuthorized;
  //活动插图授权提示语
  public String imgAuthToast;
  //插入样式
  public View styleView;
  //粗体
  public ImageView boldView;
  //红色
  public ImageView redView;
  //插入书籍
  public ImageView insertBookView;
  //输入法管理器
  public InputMethodManager inputMethodManager;
  //当前窗口高度
  public int lastWindowHeight;
  //键盘高度
  public int keyboardHeight;
  //导航栏高度
  public int navigationBarInset = 0;
  //导航栏最大高度(包含校准误差)
  public int navigationHeight;
  //多窗口状态保存用
  public int savedWindowHeight;
  //是否已暂停
  public boolean paused;
  //当前面板状态(键盘，表情)
  public int panelState;
  //统计事件来源
  public String sourceId;
  /**
   * sourceId, sourceName and entranceType are set by initBEvent and passed on to the emoji panel
   * and to ZyEditorHelper.checkItemClick when an emoji is tapped.
   */
  public String sourceName;
  /**
   * Decides which controls exist. 1 adds image, book and style buttons in full-screen mode, 98
   * adds only the book button, 3 uses the danmu strings and has no count view in normal mode, and
   * 99 allows a custom submit label and length hint. The value also keys the draft cache and the
   * stats calls.
   */
  public int entranceType;
  /**
   * Kept so the listener is removed from the same observer it was added to; registerLayoutListener
   * compares it with the current getViewTreeObserver to catch a replaced observer.
   */
  public ViewTreeObserver viewTreeObserver;
  /**
   * A non-null value means a listener is registered on viewTreeObserver; unregisterLayoutListener
   * nulls it so the next register adds a new one.
   */
  public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
  public Context context;
  /**
   * Reset to false on each show and set to true after uiListener.show, so show is reported at most
   * once per opening.
   */
  public boolean uiShown;
  /**
   * Only updateMultiWindowState can turn this on, and only onMultiWindowModeChanged can turn it
   * off again.
   */
  public boolean inMultiWindow;
  /**
   * Key of the hint last applied; updateEditTextHint compares against it to decide whether to wipe
   * the current text.
   */
  public String hintText;
  /**
   * Blocks overlapping auth requests; it is cleared on the UI thread when the request reports
   * success (tag 5) or failure (tag 0).
   */
  public boolean authRequested;
  /**
   * Created lazily by requestImgAuth and reused for later requests; its event listener is attached
   * only when it is created.
   */
  public HttpChannel httpChannel;

  /**
   * All three constructors call init, so the inflated layout, colors and cached heights exist
   * however the view is built.
   */
  public ZyEditorView(final Context context) {
    super(context);
    init(context);
  }

  public ZyEditorView(final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ZyEditorView(final Context context, @Nullable final AttributeSet attrs,
                      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Adds onGlobalLayoutChanged to the current observer and drops any listener left on an older
   * observer. Calling it again while a listener exists adds nothing, because a non-null
   * globalLayoutListener skips the add.
   */
  private void registerLayoutListener() {
    // The view's observer can be a different object after attaching, so the old registration is
    // removed before the new observer is stored.
    if (viewTreeObserver == null || getViewTreeObserver() != viewTreeObserver) {
      unregisterLayoutListener();
      viewTreeObserver = getViewTreeObserver();
    }
    if (globalLayoutListener == null) {
      globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override public void onGlobalLayout() {
          onGlobalLayoutChanged();
        }
      };
      viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }
  }

  /**
   * Reads the cached keyboard height first, so the first panel sizing has a value before any
   * layout has been measured.
   */
  private void init(Context context) {
    this.context = context;
    keyboardHeight = ZyEditorHelper.getKeyboardHeight();
    normalColor = getResources().getColor(R.color.color_59222222);
    errorColor = getResources().getColor(R.color.color_FFE8554D);
    tintColor = getResources().getColor(R.color.color_80FFFFFF);
    navigationHeight = ZyEditorHelper.getNavigationHeight(context);
    // The 1dp tolerance means updateNavigationBarInset treats an inset up to navigationHeight +
    // 1dp as valid.
    navigationHeight += Util.dipToPixel2(1);//考虑校准误差
    // Inflated with a null parent and added with match-parent width and wrap-content height; every
    // later findViewById searches this layout.
    View view = LayoutInflater.from(context).inflate(R.layout.zyeditor_layout, null);
    addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    emotView = (ZyEditorEmotView) findViewById(R.id.zyeditor_emot_layout);
    paused = false;
    inMultiWindow = false;
    // -1 marks the view as unconfigured until an initControlBar variant sets a mode; see
    // setVisibility.
    layoutMode = -1;
  }

  /**
   * Copies the activity's multi-window flag only while inMultiWindow is false, so this can turn
   * the flag on but never off.
   */
  private void updateMultiWindowState() {
    //从当前Activity同步多窗口状态
    if (!inMultiWindow && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof
        ActivityBase) {
      inMultiWindow = ((ActivityBase) APP.getCurrActivity()).isInMultiWindowMode();
    }
  }

  /**
   * Needs switchView, editText and emotView to be set already, and reads entranceType and
   * maxLength, so the init methods call it last. Optional buttons are bound only when the chosen
   * init variant looked them up.
   */
  private void bindListeners() {
    switchView.setOnClickListener(this);
    if (submitView != null) {
      submitView.setOnClickListener(this);
      //未输入文字,禁用提交按钮
      submitView.setEnabled(false);
    }
    if (adjustView != null) {
      adjustView.setOnClickListener(this);
    }
    if (insertImgView != null) {
      insertImgView.setOnClickListener(this);
    }
    if (insertBookView != null) {
      insertBookView.setOnClickListener(this);
    }
    if (styleView != null) {
      styleView.setOnClickListener(this);
    }
    if (boldView != null) {
      boldView.setOnClickListener(this);
    }
    if (redView != null) {
      redView.setOnClickListener(this);
    }
    emotView.setEntrance(entranceType);

    // Entrance 3 always gets the danmu limit message, and 99 gets maxLengthHint only when one was
    // given; other entrances make no setMaxLength call here.
    if (3 == entranceType) {
      //弹幕提示修改
      editText.setMaxLength(maxLength, getResources().getString(R.string
          .editor_danmu_input_limits));
    } else if (99 == entranceType &&
        !StringUtil.isEmpty(maxLengthHint)) {
      editText.setMaxLength(maxLength, maxLengthHint);
    }
    editText.setOnClickListener(this);
    // A long press in the input goes through the same adjustForKeyboard path as a tap.
    editText.setZyOnLongClickListener(new ZyEditText.LongClickListener()
    {
      @Override public boolean onLongClick(View v) {
        adjustForKeyboard();
        return false;
      }
    });
    editText.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed only while in PANEL_KEYBOARD state with an open emoji area; otherwise
        // false is returned and the key is handled as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_BACK
            && PANEL_KEYBOARD == panelState
            && emotView.getLayoutParams().height > 0) {
          // Full-screen mode only collapses the emoji area and returns to the keyboard-state icon,
          // while normal mode hides the whole view, which through setVisibility also drops focus,
          // hides the keyboard and notifies uiListener.
          if (isModeFullScreen()) {
            //沉浸式输入,表情区域触发返回键,切换到未弹出表情按钮的状态,不触发隐藏布局
            applyPanelHeight(0);
            panelState = PANEL_EMOT;
            switchView.setImageResource(1 == layoutMode ? R.drawable
                .zyeditor_switch_emot_fullscreen : R.drawable.zyeditor_switch_emot);
            emotView.hideEmot();
          } else {
            setVisibility(INVISIBLE);
          }
          return true;
        }
        return false;
      }
    });

    editText.setZyTextWatcher(new ZyEditText.TextWatcher2()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        ;
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (submitView != null) {
          // Trimming means text made only of spaces or line breaks counts as empty and keeps
          // submit disabled.
          if (s.toString().trim().length() == 0) {
            //禁用提交按钮
            submitView.setEnabled(false);
          } else {
            submitView.setEnabled(true);
          }
        }
        if (countView == null) {
          return;
        }
        //更新字数
        final int count = editText.getLengthFormated();
        // Full-screen always shows count/max, for example 120/100 drawn in errorColor; normal mode
        // shows only the remaining count near the limit.
        if (1 == layoutMode) {
          final String strCount = count + "/" + maxLength;
          countView.setText(strCount);
          if (count > maxLength) {
            countView.setTextColor(errorColor);
          } else {
            countView.setTextColor(normalColor);
          }
        } else {
          // With maxLength 100: count 95 gives diff 5, shown as 5 in normalColor; count 150 gives
          // -50 in errorColor; count 250 gives -150, shown as -99+; count 80 gives 20 and hides
          // the label.
          int diff = maxLength - count;
          if (diff < 11 && diff >= 0) {
            countView.setVisibility(VISIBLE);
            countView.setText(String.valueOf(diff));
            countView.setTextColor(normalColor);
          } else if (diff < 0) {
            countView.setVisibility(VISIBLE);
            countView.setText(diff >= -99 ? String.valueOf(diff) : "-99+");
            countView.setTextColor(errorColor);
          } else {
            countView.setVisibility(GONE);
          }
          // Makes the input at least as tall as countView plus switchView. The work is posted
          // because a label that has just become visible still reports height 0 until it is laid
          // out.
          if (countView.getVisibility() == VISIBLE && (countView.getHeight() == 0 || editText
              .getHeight() < countView.getHeight() + switchView.getHeight())) {
            //调整提示语在多行状态增加间距
            post(new Runnable()
            {
              @Override public void run() {
                final int height = countView.getHeight() + switchView.getHeight();
                if (editText.getHeight() < height) {
                  editText.setMinHeight(height);
                }
              }
            });
          }
        }
      }
    });
  }

  /**
   * 控制条初始化(带切换按钮,带图片,带书籍，带笔刷)
   */
  public void initControlBar(int entranceType, ZyEditText editText, int maxLength,
                             TextView countView, ZyEditorHelper.IInteractListener listener,
                             boolean isFlash) {
    // Full-screen variant: the caller supplies editText and countView instead of them being looked
    // up in this layout, while switchView and the optional submit button come from the full-screen
    // control bar.
    layoutMode = MODE_FULLSCREEN;
    this.entranceType = entranceType;
    this.maxLength = maxLength;
    this.interactListener = listener;
    this.editText = editText;
    controlBar = findViewById(R.id.zyeditor_controlbar_fullscreen);
    controlBar.setVisibility(VISIBLE);
    switchView = (ImageView) findViewById(R.id.zyeditor_iv_switch_fullscreen);
    // submitView is assigned only when isFlash is true, and isIdeaInBook depends on it being
    // non-null and visible.
    if (isFlash) {
      submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_fullscreen);
      findViewById(R.id.zyeditor_stub_submit).setVisibility(VISIBLE);
      submitView.setVisibility(VISIBLE);
    }
    this.countView = countView;
    countView.setText(String.format(getResources().getString(R.string.editor_count_default), String
        .valueOf(maxLength)));
    // Entrance 1 gets the image, book and style buttons; the image icon starts tinted and
    // unauthorized until initAuthInsertImg or the auth response clears the filter.
    if (1 == entranceType) {
      insertImgView = (ImageView) findViewById(R.id.zyeditor_iv_insert_img);
      insertImgView.setVisibility(VISIBLE);
      insertImgView.setColorFilter(tintColor);
      imgAuthorized = false;
      insertBookView = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
      insertBookView.setVisibility(VISIBLE);
      styleView = findViewById(R.id.zyeditor_iv_style);
      styleView.setVisibility(VISIBLE);
      boldView = (ImageView) findViewById(R.id.zyeditor_iv_style_bold);
      redView = (ImageView) findViewById(R.id.zyeditor_iv_style_red);
      // These callbacks keep the bold and red buttons and the limit icons in step with editText as
      // the cursor or content changes.
      editText.setZyUIUpdateListener(new ZyEditText.UIUpdateListener()
      {
        @Override public void onRedChanged(boolean brush) {
          updateRedState(brush);
        }

        @Override public void onBoldChanged(boolean style) {
          updateBoldState(style);
        }

        @Override public void onBookLimitChanged(boolean book) {
          updateBookSelected(book);
        }

        @Override public void onImgLimitChanged(boolean img) {
          updateImgSelected(img);
        }
      });
      editText.updateCursor(false);
    } else if (98 == entranceType) {
      insertBookView = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
      insertBookView.setVisibility(VISIBLE);
      editText.setZyUIUpdateListener(new ZyEditText.UIUpdateListener()
      {
        @Override public void onRedChanged(boolean brush) {
        }

        @Override public void onBoldChanged(boolean style) {
        }

        @Override public void onBookLimitChanged(boolean book) {
          updateBookSelected(book);
        }

        @Override public void onImgLimitChanged(boolean img) {
        }
      });
    }
    bindListeners();
  }


  /**
   * For any entrance other than 99 this just runs the normal initControlBar; for 99 it adds an
   * optional hidden switch button, a custom submit label and a custom length hint.
   */
  @VersionCode(750)
  public void initControlBarNotFullScreen(int entranceType, int maxLength, boolean showSwitch,
                                          String submitText, String maxLengthHint,
                                          ZyEditorHelper.IInteractListener listener) {
    if (99 != entranceType) {
      initControlBar(entranceType, maxLength, listener);
      return;
    }
    layoutMode = MODE_NORMAL;
    this.entranceType = entranceType;
    this.maxLength = maxLength;
    this.interactListener = listener;
    controlBar = findViewById(R.id.zyeditor_controlbar_withedit);
    adjustView = findViewById(R.id.zyeditor_stubview_adjust);
    controlBar.setVisibility(VISIBLE);
    adjustView.setVisibility(VISIBLE);
    editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
    editText.disableKeyEventEnter();
    switchView = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
    if (!showSwitch) {
      //隐藏切换按钮,增大输入框
      switchView.setVisibility(GONE);
      // Right padding is set equal to the left padding once the switch button is gone.
      editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText
          .getPaddingLeft(), editText.getPaddingBottom());
    }
    submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);
    if (StringUtil.isEmpty(submitText)) {
      submitView.setText(getResources().getString(R.string.editor_submit));
    } else {
      submitView.setText(submitText);
    }
    // Without a hint, countView is looked up and afterTextChanged shows remaining counts. With a
    // hint, countView is not looked up here, and bindListeners passes the hint to
    // editText.setMaxLength instead.
    if (StringUtil.isEmpty(maxLengthHint)) {
      countView = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
    } else {
      this.maxLengthHint = maxLengthHint;
    }
    bindListeners();
  }

  /**
   * 控制条初始化(普通样式)
   */
  public void initControlBar(int entranceType, int maxLength, ZyEditorHelper.IInteractListener
      listener) {
    // Normal-mode setup using the input, switch and submit views inside this layout; entrance 3
    // gets the danmu submit label and no count view.
    layoutMode = MODE_NORMAL;
    this.entranceType = entranceType;
    this.maxLength = maxLength;
    this.interactListener = listener;
    controlBar = findViewById(R.id.zyeditor_controlbar_withedit);
    adjustView = findViewById(R.id.zyeditor_stubview_adjust);
    controlBar.setVisibility(VISIBLE);
    adjustView.setVisibility(VISIBLE);
    editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
    editText.disableKeyEventEnter();
    switchView = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
    submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);
    if (3 != this.entranceType) {
      countView = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
      submitView.setText(getResources().getString(R.string.editor_submit));
    } else {
      submitView.setText(getResources().getString(R.string.editor_danmu_submit));
    }
    bindListeners();
  }

  /**
   * 初始化活动插图开关
   *
   * @param canInsert  是否能插图
   * @param authToast  插图失败提示语
   */
  public void initAuthInsertImg(boolean canInsert, String authToast) {
    // Does nothing unless the entrance 1 full-screen setup created insertImgView. With canInsert
    // false and no toast it asks the server; with a toast, that text is what checkImgLimit shows
    // when the button is tapped.
    if (insertImgView == null) {
      return;
    }
    imgAuthorized = canInsert;
    if (canInsert) {
      //清空灰色滤镜
      insertImgView.clearColorFilter();
    } else if (StringUtil.isEmpty(authToast)) {
      //请求校验
      requestImgAuth();
    } else {
      //无法插入图片时,提示信息
      imgAuthorized = false;
      imgAuthToast = authToast;
    }
  }

  private void requestImgAuth() {
    if (this.httpChannel == null) {
      this.httpChannel = new HttpChannel();
      httpChannel.setOnHttpEventListener(new HttpEventListener()
      {
        @Override
        public void onHttpEvent(HttpEvent event, int tag, final Object param) {
          // Only tag 5, handled as success, and tag 0, handled as failure, are acted on.
          switch (tag) {
            case 5:
              //请求成功
              IreaderApplication.getInstance().runOnUiThread(new Runnable()
              {
                @Override public void run() {
                  try {
                    // Reads caUpImg and upImgToast from the body object. If upload is denied and
                    // no message comes back, a default string is stored so that checkImgLimit
                    // shows it instead of sending a new request.
                    JSONObject jSon = new JSONObject(String.valueOf(param));
                    jSon = jSon.getJSONObject("body");
                    imgAuthorized = jSon.optBoolean("caUpImg");
                    imgAuthToast = jSon.optString("upImgToast");
                    if (!imgAuthorized && StringUtil.isEmpty(imgAuthToast)) {
                      imgAuthToast = APP.getString(R.string.editor_insertimg_auth_default);
                    }
                  } catch (JSONException e) {
                    imgAuthorized = false;
                    imgAuthToast = "";
                  }
                  if (imgAuthorized) {
                    insertImgView.clearColorFilter();
                  }
                  authRequested = false;
                }
              });
              break;
            case 0:
              //请求失败
              IreaderApplication.getInstance().runOnUiThread(new Runnable()
              {
                @Override public void run() {
                  authRequested = false;
                }
              });
              break;
          }
        }
      });
    }
    // While a request is pending, further calls do nothing; otherwise any earlier request on the
    // channel is cancelled before the new one is sent.
    if (!authRequested) {
      httpChannel.cancel();
      authRequested = true;
      httpChannel.getUrlString(URL.appendURLParam(URL.URL_EDITOR_TOPIC_AUTH));
    }
  }

  /**
   * 评论，弹幕入口事件初始化
   */
  public void initBEvent(String sourceId, String sourceName, int entranceType) {
    // Sets entranceType too, so whichever of this and initControlBar runs last decides the value;
    // the source fields also go to the emoji panel.
    this.sourceId = sourceId;
    this.sourceName = sourceName;
    this.entranceType = entranceType;
    emotView.initBEvent(sourceId, sourceName, entranceType);
  }

  /**
   * If showSoftInput reports that it did nothing, it is tried once more after ANIM_DURATION_MS.
   * Runtime exceptions from the input method are swallowed, so a failed attempt just leaves the
   * keyboard down.
   */
  private void showKeyboard() {
    if (context == null) {
      return;
    }
    if (inputMethodManager == null) {
      inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context
          .INPUT_METHOD_SERVICE);
    }
    try {
      if (!inputMethodManager.showSoftInput(editText, 0)) {
        //未弹出时,延时重试
        editText.postDelayed(new Runnable()
        {
          @Override public void run() {
            inputMethodManager.showSoftInput(editText, 0);
          }
        }, ANIM_DURATION_MS);
      }
    } catch (RuntimeException e) {
      //忽略弹出键盘时的异常
    }
  }

  /**
   * 切换键盘与表情面板
   */
  private void toggleSwitchPanel() {
    // Moving to PANEL_EMOT raises the keyboard; moving to PANEL_KEYBOARD shows emojis and is the
    // only direction that records stats.
    if (PANEL_KEYBOARD == panelState) {
      switchPanel(PANEL_EMOT);
    } else {
      switchPanel(PANEL_KEYBOARD);
      EditorStats.onClickSwitch(entranceType, isIdeaInBook());
    }
  }

  /**
   * The tag stores the last applied state, and a missing tag counts as false, so repeated
   * callbacks with the same value are skipped. A true tag means the book limit is reached, which
   * checkBookLimit reads to block further inserts.
   */
  private void updateBookSelected(boolean selected) {
    if (insertBookView.getVisibility() != VISIBLE) {
      return;
    }
    final Object tagBook = insertBookView.getTag();
    if ((tagBook != null && (boolean) tagBook) == selected) {
      return;
    }
    if (selected) {
      insertBookView.setColorFilter(tintColor);
    } else {
      insertBookView.clearColorFilter();
    }
    insertBookView.setTag(selected);
  }

  /**
   * Skipped while not authorized, so the tint applied at setup keeps marking the button as
   * unavailable. Once authorized, a true tag means the image limit is reached, as checked by
   * checkImgLimit.
   */
  private void updateImgSelected(boolean selected) {
    if (insertImgView.getVisibility() != VISIBLE || !imgAuthorized) {
      return;
    }
    final Object tagImg = insertImgView.getTag();
    if ((tagImg != null && (boolean) tagImg) == selected) {
      return;
    }
    if (selected) {
      insertImgView.setColorFilter(tintColor);
    } else {
      insertImgView.clearColorFilter();
    }
    insertImgView.setTag(selected);
  }

  /**
   * Uses the older removal method below Jelly Bean. The field is cleared even if the observer is
   * no longer alive, so the next register always adds a fresh listener.
   */
  private void unregisterLayoutListener() {
    if (globalLayoutListener == null) {
      return;
    }
    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
      } else {
        viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
      }
    }
    globalLayoutListener = null;
  }

  /**
   * Unlike the limit icons, a missing tag here does not match false, so the first call always
   * applies the icon and background.
   */
  private void updateBoldState(boolean selected) {
    if (boldView.getVisibility() != VISIBLE) {
      return;
    }
    final Object flag = boldView.getTag();
    if(flag != null &&(boolean) flag == selected){
      return;
    }
    boldView.setImageResource(selected ? R.drawable.zyeditor_style_bold_selected : R.drawable
        .zyeditor_style_bold);
    boldView.setBackgroundResource(selected ? R.drawable
        .shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
    boldView.setTag(selected);
  }

  private void updateRedState(boolean selected) {
    if (redView.getVisibility() != VISIBLE) {
      return;
    }
    final Object flag = redView.getTag();
    if(flag != null &&(boolean) flag == selected){
      return;
    }
    redView.setImageResource(selected ? R.drawable.zyeditor_style_red_selected : R.drawable
        .zyeditor_style_red);
    redView.setBackgroundResource(selected ? R.drawable
        .shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
    redView.setTag(selected);
  }

  private void switchPanel(int panelName) {
    // panelState is set before anything else because computeKeyboardHeight further down reads it.
    panelState = panelName;
    if (PANEL_KEYBOARD == panelName) {
      switchView.setImageResource(1 == layoutMode ? R.drawable.zyeditor_switch_keyboard_fullscreen
          : R.drawable.zyeditor_switch_keyboard);
      emotView.showEmot();
      hideKeyboard();
    } else if (PANEL_EMOT == panelName) {
      showKeyboard();
      switchView.setImageResource(1 == layoutMode ? R.drawable.zyeditor_switch_emot_fullscreen :
          R.drawable.zyeditor_switch_emot);
      emotView.hideEmot();
    }
    //多窗口下或面板未展开时调节面板高度
    if (isInMultiWindowMode() || (PANEL_KEYBOARD == panelState && emotView.getLayoutParams()
        .height == 0)) {
      applyPanelHeight(computeKeyboardHeight());
    }
  }

  /**
   * 计算当前面板高度
   */
  private int computeKeyboardHeight() {
    //多窗口模式或沉浸式横屏时使用固定面板高度
    int height;
    // Normally the learned keyboard height is used in both states. In multi-window or full-screen
    // landscape, fixed sizes are used instead: 0 in PANEL_EMOT, where the keyboard is up, and
    // Dimens.emotPanelHeight in PANEL_KEYBOARD.
    if (!isInMultiWindowMode() && !(1 == layoutMode && ZyEditorHelper.isLandscape())) {
      height = ZyEditorHelper.getKeyboardHeight();
    } else {
      if (PANEL_EMOT == panelState) {
        height = 0;
      } else {
        height = Dimens.emotPanelHeight;
      }
    }
    return height;
  }

  private void applyPanelHeight(int panelheight) {
    // Zeroing lastWindowHeight makes the next global layout take a new baseline instead of
    // comparing with a height from before the resize.
    lastWindowHeight = 0;
    // -1 is handled on its own: normal mode lifts the control bar with a 400dp bottom margin, and
    // the panel height is left unchanged.
    if (-1 == panelheight) {
      if (2 == layoutMode) {
        ((LinearLayout.LayoutParams) controlBar.getLayoutParams()).bottomMargin = Util
            .dipToPixel2(APP.getAppContext(), 400);
      }
      return;
    }
    // Records the requested height, which in multi-window may be 0 or the fixed panel height
    // rather than a measured keyboard.
    keyboardHeight = panelheight;
    int navigationHeight = 0;
    //漫画沉浸式阅读
    if (navigationBarInset > 0 && APP.getCurrActivity() != null && APP
        .getCurrActivity() instanceof ActivityCartoon && ConfigMgr.getInstance().getReadConfig()
        .mEnableShowImmersive) {
      navigationHeight = navigationBarInset;
      emotView.setPadding(0, 0, 0, navigationBarInset);
    } else {
      if (emotView.getPaddingBottom() > 0) {
        emotView.setPadding(0, 0, 0, 0);
      }
      navigationHeight = 0;
    }
    int totalHeight = keyboardHeight + navigationHeight;
    // Layout params are written only when the total changes, so repeated calls with the same
    // height trigger no new layout.
    if (emotView.getLayoutParams().height != totalHeight) {
      emotView.getLayoutParams().height = totalHeight;
      // Full-screen resizes the whole view to control bar plus panel, while normal mode clears any
      // bottom margin left by the -1 case.
      if (1 == layoutMode) {
        //沉浸式输入
        getLayoutParams().height = controlBar.getLayoutParams().height + totalHeight;
      } else {
        ((LinearLayout.LayoutParams) controlBar.getLayoutParams()).bottomMargin = 0;
      }
      //调整高度后展示
      if (totalHeight > 0) {
        emotView.refreshPanel();
      } else {
        requestLayout();
      }
    }
  }

  private void hideKeyboard() {
    if (context == null) {
      return;
    }
    if (inputMethodManager == null) {
      inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context
          .INPUT_METHOD_SERVICE);
    }
    // The input method is asked to hide only when isActive reports it is serving a view, using the
    // input's window token.
    if (inputMethodManager.isActive()) {
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  /**
   * 布局改变时调用
   */
  private void onGlobalLayoutChanged() {
    // Works only while visible and outside multi-window; in multi-window computeKeyboardHeight
    // uses fixed sizes, so nothing needs measuring.
    if (getVisibility() != VISIBLE) {
      return;
    }
    if (isInMultiWindowMode()) {
      return;
    }
    Rect r = new Rect();
    getRootView().getWindowVisibleDisplayFrame(r);
    int visibleHeight = r.bottom - r.top;
    int screenHeight = getRootView().getHeight();
    int heightDifference = 0;
    // After a reset, the whole visible height counts as the change. On a 2000px screen, 1200px
    // visible gives 1200, which passes both filters (4800 >= 2000, 1200 <= 1600) and is taken as
    // the keyboard opening, while 1900px exceeds 1600 and is ignored.
    if (lastWindowHeight == 0) {
      lastWindowHeight = visibleHeight;
      heightDifference = visibleHeight;
    } else {
      heightDifference = lastWindowHeight - visibleHeight;
      lastWindowHeight = visibleHeight;
    }
    //高度变化小于屏幕1/4或大于屏幕0.8时忽略
    if (Math.abs(heightDifference) * 4 < screenHeight ||
        (heightDifference > 0 && heightDifference > screenHeight * 0.8)) {
      return;
    }
    // Keyboard height is the screen minus the visible height, the status bar and the navigation
    // inset. In landscape the status bar counts only when the reader shows system bars. For
    // example: 2000 - 1200 - 60 - 0 = 740.
    if (heightDifference > 0) { //屏幕高度变矮了
      int statusBarHeight = 0;
      boolean isLandscapeOpen = ZyEditorHelper.isLandscape();
      if (isLandscapeOpen) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
          statusBarHeight = PluginRely.getStatusBarHeight();
        }
      } else {
        statusBarHeight = PluginRely.getStatusBarHeight();
      }
      // The inset is looked up here only when it is not known yet.
      if (navigationBarInset == 0) {
        updateNavigationBarInset();
      }
      int keyboardHeight = screenHeight - lastWindowHeight - statusBarHeight -
          navigationBarInset;
      // A new height is cached through ZyEditorHelper, so init reads it on later openings and can
      // size the panel before the keyboard is measured again.
      if (keyboardHeight != this.keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        ZyEditorHelper.setKeyboardHeight(keyboardHeight);
        applyPanelHeight(computeKeyboardHeight());
      }
      // The keyboard is up, so the state is forced to PANEL_EMOT, which hides the emoji panel and
      // sets the matching icon.
      if (PANEL_EMOT != panelState) {
        switchPanel(PANEL_EMOT);
      }
      if (!uiShown && uiListener != null) {
        // Passes the visible height minus the control bar height plus the status bar height,
        // together with the keyboard height, once per showing.
        uiListener.show(visibleHeight - controlBar.getHeight() + statusBarHeight, keyboardHeight);
        uiShown = true;
      }
    } else if (emotView.isEmotHidden()) {
      //键盘收起且未展示表情时,收起面板
      if (MODE_FULLSCREEN == layoutMode) {
        applyPanelHeight(0);
      } else {
        setVisibility(INVISIBLE);
      }
    }
  }

  /**
   * Used on taps and long presses in the input: in keyboard state with a zero-height area, for
   * example after Back collapsed it in full-screen, the area is restored and the keyboard raised.
   */
  private void adjustForKeyboard() {
    if (PANEL_EMOT == panelState && emotView.getLayoutParams() != null && emotView
        .getLayoutParams().height == 0) {
      applyPanelHeight(computeKeyboardHeight());
      showKeyboard();
    }
  }

  /**
   * 更新底控栏显示文字
   *
   * @param hintTextKey  显示文本标识
   * @param hintTextVale 显示文字
   */
  public void updateEditTextHint(String hintTextKey, String hintTextVale) {
    if (editText != null) {
      // A null key on either side always resets the text and hint; a matching key leaves what the
      // user typed in place.
      if (hintText == null || hintTextKey == null) {
        hintText = hintTextKey;
        editText.setText("");
        editText.setHint(hintTextVale);
      } else if (!hintTextKey.equals(hintText)) {
        hintText = hintTextKey;
        editText.setText("");
        editText.setHint(hintTextVale);
      }
    }
  }

  /**
   * 插入贴图
   *
   * @param packId 贴纸id
   * @param imgId  图片id
   */
  public void inputImg(String packId, String imgId) {
    editText.inputImg(packId, imgId);
  }

  /**
   * 删除贴图
   */
  public void delEmot() {
    editText.delEmot();
  }

  /**
   * 插入书籍
   */
  public void inputBookItem(int bookId, String bookName, String author, String pic) {
    // Only packs the fields for editText; the book limit is enforced earlier by checkBookLimit
    // before the picker is opened.
    BookInsertInfo bookInsertInfo = new BookInsertInfo();
    bookInsertInfo.bookId = bookId;
    bookInsertInfo.bookName = bookName;
    bookInsertInfo.author = author;
    bookInsertInfo.pic = pic;
    editText.inputBookItem(bookInsertInfo);
  }

  /**
   * 判断是否为想法入口
   */
  public boolean isIdeaInBook() {
    // True whenever the full-screen editor has a submit button bound and visible.
    return isModeFullScreen() && submitView != null && submitView.getVisibility() == VISIBLE;
  }

  /**
   * 提交前校验
   */
  public boolean checkSubmit() {
    // Stats are logged on every attempt, failed ones included. Checks run in order: network
    // (skipped for in-book ideas), formatted length against maxLength, then image spans for
    // entrance 1. The first failure shows its toast and returns false.
    EditorStats.onClickSubmit(entranceType, isIdeaInBook());
    //书内想法不需要判断网络
    if (!isIdeaInBook() && !ZyEditorHelper.checkNet()) {
      return false;
    }
    //字数校验
    if (editText.getLengthFormated() > maxLength) {
      final String formatLimits = String.format(getResources().getString(R.string
          .editor_input_limits), String.valueOf(maxLength));
      APP.showToast(formatLimits);
      return false;
    }
    //插图校验
    if (1 == entranceType && !editText.checkImgSpanValid()) {
      APP.showToast(R.string.editor_submit_imgfail);
      return false;
    }
    return true;
  }

  /**
   * 处理点击表情事件
   */
  public void clickEmot(EmotPackInfo pack, final EmotInfo emot) {
    // Stats fire before ZyEditorHelper.checkItemClick decides eligibility, and the emoji is
    // inserted only when that check passes; the flag passed to inputEmot is true for entrance 3.
    EditorStats.onClickEmot(entranceType, isIdeaInBook(), emot);
    if (ZyEditorHelper.checkItemClick(pack, emot, sourceId, sourceName, entranceType)) {
      ZyEditorHelper.EmotSaveFormat emotSaveFormat = new ZyEditorHelper.EmotSaveFormat();
      emotSaveFormat.emotId = emot.id;
      emotSaveFormat.packId = pack.id;
      emotSaveFormat.name = emot.name;
      emotSaveFormat.width = pack.show_width;
      emotSaveFormat.height = pack.show_height;
      emotSaveFormat.type = pack.type;
      emotSaveFormat.strChar = emot.sticker_str;
      editText.inputEmot(emotSaveFormat, 3 == entranceType);
    }
  }

  /**
   * 控制栏高度
   */
  @VersionCode(790)
  public int getControlBarHeight() {
    // Returns 0 before any init variant has set controlBar, and also before the bar has been laid
    // out.
    if (controlBar != null) {
      return controlBar.getHeight();
    }
    return 0;
  }

  public boolean isInMultiWindowMode() {
    return inMultiWindow;
  }

  public boolean isModeFullScreen() {
    return 1 == layoutMode;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // In landscape the keyboard is raised again if it was up with an open panel area. In portrait,
    // an emoji panel left at the fixed landscape height is resized back to the learned keyboard
    // height.
    if (getVisibility() == VISIBLE) {
      //处理配置变化
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        //横屏重跳键盘
        if (PANEL_EMOT == panelState && emotView.getLayoutParams().height > 0) {
          showKeyboard();
        }
      } else {
        if (PANEL_KEYBOARD == panelState && !isInMultiWindowMode() &&
            Dimens.emotPanelHeight == emotView.getLayoutParams().height) {
          applyPanelHeight(computeKeyboardHeight());
        }
      }
    }
  }

  /**
   * 多窗口模式变化回调
   */
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    // applyPanelHeight below zeroes lastWindowHeight, so the value from before multi-window is
    // saved and put back when leaving, giving onGlobalLayoutChanged a full-window baseline.
    inMultiWindow = isInMultiWindowMode;
    if (isInMultiWindowMode) {
      savedWindowHeight = lastWindowHeight;
    }
    if (getVisibility() == VISIBLE) {
      int panelHeight = computeKeyboardHeight();
      applyPanelHeight(panelHeight);
      // The panel state is applied again, with focus first, when the keyboard was up with an open
      // area or the computed height came back as -1.
      if ((PANEL_EMOT == panelState && emotView.getLayoutParams().height > 0) ||
          -1 == panelHeight) {
        editText.requestFocus();//把光标丢到输入框
        switchPanel(panelState);
      }
    }
    if (!this.isInMultiWindowMode()) {
      lastWindowHeight = savedWindowHeight;
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A paused editor does not register here; onResume registers it later.
    if (!paused) {
      registerLayoutListener();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    // The listener is removed while the view is still attached to its observer, and the keyboard
    // is hidden so it does not remain after the editor leaves the window.
    unregisterLayoutListener();
    super.onDetachedFromWindow();
    hideKeyboard();
  }

  /**
   * Hides through setVisibility, then drops focus and clears the text; no draft is saved here,
   * unlike onPause.
   */
  public void disapear() {
    setVisibility(INVISIBLE);
    editText.clearFocus();
    editText.setText("");
  }

  /**
   * 暂停时保存缓存并收起键盘
   */
  public void onPause() {
    // Acts only while visible, so a hidden editor never sets paused and the matching onResume then
    // does nothing.
    if (getVisibility() != VISIBLE) {
      return;
    }
    paused = true;
    editText.saveCache(entranceType);
    unregisterLayoutListener();
    // The keyboard is hidden only when it was up with an open panel; in emoji state nothing extra
    // is needed.
    if (PANEL_EMOT == panelState && emotView.getLayoutParams().height > 0) {
      hideKeyboard();
    }
  }

  /**
   * 恢复时重新拉起键盘并注册布局监听
   */
  public void onResume() {
    if (!paused) {
      return;
    }
    updateNavigationBarInset();
    paused = false;
    int delay = 0;
    // When the keyboard was up, focus and keyboard return after 200ms and the listener is
    // registered at 500ms, after that request has run; in emoji state only focus is restored,
    // since the panel keeps its size.
    if (getVisibility() == VISIBLE && emotView.getLayoutParams().height > 0) {
      if (PANEL_EMOT == panelState) {
        delay = 500;
        //拉键盘
        postDelayed(new Runnable()
        {
          @Override
          public void run() {
            editText.requestFocus();
            switchPanel(panelState);
          }
        }, 200L);
      } else {
        editText.requestFocus();
      }
    }
    //延时注册布局监听
    postDelayed(new Runnable()
    {
      @Override
      public void run() {
        registerLayoutListener();
      }
    }, delay);
  }

  /**
   * 提交成功后删除缓存
   */
  public void submitSuccess() {
    editText.deleteCache(entranceType);
  }

  private void updateNavigationBarInset() {
    // Always reset first, and it stays 0 in landscape, in multi-window, for a non-Activity
    // context, when the lookup throws, or when the value exceeds navigationHeight including its
    // 1dp tolerance.
    navigationBarInset = 0;
    if (ZyEditorHelper.isLandscape() || isInMultiWindowMode()) {
      return;
    }
    if (context instanceof Activity) {
      try {
        navigationBarInset = DeviceInfor.getNavigationBarHeight(getContext());
        if (navigationBarInset > navigationHeight) {
          //超出导航栏最大高度时视为无效
          navigationBarInset = 0;
        }
      } catch (Exception e) {
        ;
      }
    }
  }

  @Override
  public void setVisibility(int visibility) {
    // Before any init variant runs, every request leaves the view GONE and none of the show or
    // hide logic runs.
    if (layoutMode == -1) {
      super.setVisibility(GONE);
      return;
    }
    super.setVisibility(visibility);
    // Each show starts in PANEL_EMOT with flags reset and the multi-window state and inset
    // refreshed. The panel is sized up front because switchPanel to PANEL_EMOT resizes only in
    // multi-window.
    if (visibility == VISIBLE) {
      uiShown = false;
      ReaderStats.onEditorShow();
      updateMultiWindowState();
      updateNavigationBarInset();
      //打开时默认键盘
      panelState = PANEL_EMOT;
      applyPanelHeight(computeKeyboardHeight());
      editText.requestFocus();
      switchPanel(PANEL_EMOT);
      EditorStats.onShow(entranceType, isIdeaInBook());
    } else {
      // Every hide, even a repeated one, drops focus, hides the keyboard and notifies uiListener.
      editText.clearFocus();
      hideKeyboard();
      if (uiListener != null) {
        uiListener.hide();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Buttons are debounced with Util.inQuickClick, using 200ms for the switch and the default for
    // the others; taps on adjustView and editText are not debounced.
    if (v == switchView) {
      if (Util.inQuickClick(200L)) {
        return;
      }
      toggleSwitchPanel();
    } else if (v == submitView) {
      if (Util.inQuickClick()) {
        return;
      }
      if (!checkSubmit()) {
        return;
      }
      if (interactListener != null) {
        // The formatted text goes to the listener only after checkSubmit passes; nothing here
        // clears the text or the cache.
        interactListener.submit(this, editText.getTextFormated());
      }
    } else if (v == adjustView) {
      setVisibility(INVISIBLE);
    } else if (v == insertImgView) {
      if (Util.inQuickClick()) {
        return;
      }
      if (!checkImgLimit()) {
        return;
      }
      //打开相机相册
      if (interactListener != null) {
        interactListener.insertImg(this);
      }
    } else if (v == insertBookView) {
      if (Util.inQuickClick()) {
        return;
      }
      if (!checkBookLimit()) {
        return;
      }
      if (interactListener != null) {
        interactListener.insertBook(this, editText.getBookIds());
      }
    } else if (v == styleView) {
      if (Util.inQuickClick()) {
        return;
      }
      //点击样式
      showStyleControls();
    } else if (v == boldView) {
      if (Util.inQuickClick()) {
        return;
      }
      //点击加粗
      toggleBold();

    } else if (v == redView) {
      if (Util.inQuickClick()) {
        return;
      }
      //点击红色
      toggleRed();

    } else if (v == editText) {
      adjustForKeyboard();
    }
  }

  /**
   * There are three refusals. Denied with a message shows that message; denied without one shows a
   * notice and sends a new request when the network is up; authorized but with a true tag shows
   * the image-limit toast.
   */
  private boolean checkImgLimit() {
    EditorStats.onClickInsertImg();
    if (!imgAuthorized && !StringUtil.isEmpty(imgAuthToast)) {
      APP.showToast(imgAuthToast);
      return false;
    } else if (!imgAuthorized) {
      if (ZyEditorHelper.checkNet()) {
        APP.showToast(R.string.editor_insertimg_auth_request);
        requestImgAuth();
      }
      return false;
    } else {
      //是否超过最大容量
      final Object tag = insertImgView.getTag();
      if (tag != null && (boolean) tag) {
        final String formatLimits = String.format(getResources().getString(R.string
            .editor_insert_img_limits), String.valueOf(9));
        APP.showToast(formatLimits);
        return false;
      }
    }
    return true;
  }

  /**
   * A true tag, set through onBookLimitChanged, blocks another insert and shows the book-limit
   * toast.
   */
  private boolean checkBookLimit() {
    EditorStats.onClickInsertBook();
    //是否超过最大容量
    final Object tag = insertBookView.getTag();
    if (tag != null && (boolean) insertBookView.getTag()) {
      final String formatLimits = String.format(getResources().getString(R.string
              .editor_insert_book_limits),
          String.valueOf(3));
      APP.showToast(formatLimits);
      return false;
    }
    return true;
  }

  /**
   * Replaces the style button with the bold and red buttons and sets them from the style at the
   * cursor. They then fade in and slide from 7dp and 14dp to the left over ANIM_DURATION_MS.
   */
  private void showStyleControls() {
    EditorStats.onClickStyle();
    styleView.setVisibility(GONE);
    boldView.setVisibility(VISIBLE);
    redView.setVisibility(VISIBLE);
    updateBoldState(editText.isCurCursorBold());
    updateRedState(editText.isCurCursorRed());
    final int boldTranslationX = Util.dipToPixel2(7);
    final int redTranslationX = Util.dipToPixel2(14);
    ObjectAnimator boldAlpha = ObjectAnimator.ofFloat(boldView, "alpha", 0f, 1f);
    ObjectAnimator boldTranslation = ObjectAnimator.ofFloat(
        boldView, "translationX", -boldTranslationX, 0f);
    ObjectAnimator redAlpha = ObjectAnimator.ofFloat(redView, "alpha", 0f, 1f);
    ObjectAnimator redTranslation = ObjectAnimator.ofFloat(
        redView, "translationX", -redTranslationX, 0f);
    AnimatorSet set = new AnimatorSet();
    set.setDuration(ANIM_DURATION_MS);
    set.setInterpolator(new DecelerateInterpolator());
    set.play(boldAlpha).with(boldTranslation).with(redAlpha).with(redTranslation);
    set.start();
  }

  /**
   * The tag holds the current state; both the text style and the icon are updated right away,
   * without waiting for a cursor callback.
   */
  private void toggleBold() {
    EditorStats.onClickBold();
    //点击加粗
    if (boldView.getTag() != null && (boolean) boldView.getTag()) {
      editText.clearStyleBold();
      updateBoldState(false);
    } else {
      editText.setStyleBold();
      updateBoldState(true);
    }
  }

  /**
   * Works like toggleBold, using the red tag and the red style calls on editText.
   */
  private void toggleRed() {
    EditorStats.onClickRed();
    //点击红色
    if (redView.getTag() != null && (boolean) redView.getTag()) {
      editText.clearStyleColorRed();
      updateRedState(false);
    } else {
      editText.setStyleColorRed();
      updateRedState(true);
    }
  }

  @VersionCode(750)
  public ZyEditText getViewEditText() {
    return editText;
  }

  /**
   * 设置交互事件监听
   */
  @VersionCode(742)
  public void setInteractListener(ZyEditorHelper.IInteractListener interactListener) {
    // Replaces the listener given to initControlBar; submit, insertImg and insertBook go to
    // whichever listener was set last.
    this.interactListener = interactListener;
  }

  /**
   * This listener gets show at most once per opening, after the keyboard has been measured, and
   * hide on every hide.
   */
  public void setUIListener(ZyEditorHelper.IUIListener uiListener) {
    this.uiListener = uiListener;
  }
}
