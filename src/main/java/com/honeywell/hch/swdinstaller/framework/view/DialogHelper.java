/*
 * Builds modal dialogs from prebuilt layouts and reports button presses back to a page through a
 * posted message. createDialog is the shared builder: it shows an AlertDialog, swaps in a layout,
 * then fills buttons, texts and images by matching parallel arrays of view ids and values.
 * showOneButtonDialog and showTwoButtonDialog wrap it for native callers with ViewClickListener
 * callbacks. showJsonDialog reads its labels from a JSONObject and, like showSaveTemplateDialog,
 * answers through sendResult with the pressed button's index and the caller's callback id. The
 * button handlers in every wrapper close the dialog themselves.
 */
package com.honeywell.hch.swdinstaller.framework.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义Dialog操作的一些工具操作
 */
public class DialogHelper {

    /**
     * Builds and shows a non-cancelable dialog from parallel arrays. btnStrs and btn_item_click
     * must be at least as long as buttonIds, and textIds at least as long as messageStrs. When
     * imageIds is non-null, images must be at least as long as it. redButtonPositions holds
     * button positions in buttonIds, not view ids.
     */
    public static AlertDialog createDialog(Context con, int layoutId, final int[] buttonIds, int[] redButtonPositions,
                                           String[] btnStrs, final ButtonClickListener[] btn_item_click,
                                           int[] textIds, String[] messageStrs, int[] imageIds, int[] images) {
        // show() runs before setContentView so the AlertDialog's own layout is already installed
        // and the custom layout replaces it; set before show, it would be overwritten when the
        // dialog is created.
        final AlertDialog myDialog = new AlertDialog.Builder(con).create();
        myDialog.show();
        myDialog.getWindow().setContentView(layoutId);
        Button bt;
        // Position i ties buttonIds[i] to btnStrs[i] and btn_item_click[i]; a button with an empty
        // label keeps the layout's text and is never painted red, though it still gets a click
        // handler.
        for (int i = 0; i < buttonIds.length; i++) {
            // index is a final copy of i so each click handler reads its own listener slot.
            final int index = i;
            bt = (Button) myDialog.findViewById(buttonIds[i]);
            if (!TextUtils.isEmpty(btnStrs[i])) {
                bt.setText(btnStrs[i]);
                if (null != redButtonPositions) {
                    // Example: with redButtonPositions {1} and two buttons, only the second
                    // (right) button gets the red background; a null array leaves every button as
                    // laid out.
                    for (int j = 0; j < redButtonPositions.length; j++) {
                        if (redButtonPositions[j] == i) {
                            bt.setBackgroundResource(R.drawable.button_red_selector);
                        }
                    }
                }
            }
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes its button do nothing, not even close the dialog,
                    // since closing is left to the listener.
                    if (null != btn_item_click[index]) {
                        btn_item_click[index].onButtonClick(v, myDialog);
                    }
                }
            });
        }
        TextView tv;
        // The loop runs over messageStrs, not textIds, so textIds may be longer; an empty message
        // hides its TextView with GONE so it takes no space.
        for (int i = 0; i < messageStrs.length; i++) {
            tv = (TextView) myDialog.findViewById(textIds[i]);
            if (!TextUtils.isEmpty(messageStrs[i])) {
                tv.setText(messageStrs[i]);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            // 默认第一个设置居左显示，若是和副标题一起出现时，居中显示
            if (i == 0) {
                // With the wrappers' order {message, title}, a title such as "Notice" centers the
                // message text, while an empty title hides the title view and the message aligns
                // left.
                if (messageStrs.length >= 2 &&
                        !TextUtils.isEmpty(messageStrs[1])) {
                    tv.setGravity(Gravity.CENTER);
                } else {
                    tv.setGravity(Gravity.LEFT);
                }
            }

        }

        // images[i] is a drawable resource id shown in imageIds[i]; all three callers in this
        // class pass null here.
        if (null != imageIds) {
            ImageView iv;
            for (int i = 0; i < imageIds.length; i++) {
                iv = (ImageView) myDialog.findViewById(imageIds[i]);
                Drawable drawable = con.getResources().getDrawable(images[i]);
                iv.setImageDrawable(drawable);
            }
        }
        // Back presses and outside touches cannot close it, so it closes only through a button
        // listener or a caller's dismiss().
        myDialog.setCancelable(false);
        return myDialog;
    }

    /**
     * 展示系统Dialog
     *
     * @param activity 当前Activity
     * @param params   命令参数
     * @param callBackId 回调ID
     */
    public static void showJsonDialog(final Activity activity, JSONObject params, String callBackId) {
        final String callback = callBackId;

        // A missing key or a malformed btnStrs throws before the dialog is built and is caught
        // below, so nothing shows and no result is sent for callBackId.
        try {
            String title = params.getString("title");
            String message = params.getString("message");
            // btnStrs is one string, not a JSON array: its first and last characters are cut, the
            // rest is split on commas, and each piece is cut again. Example: ["OK","Cancel"]
            // becomes "OK","Cancel" and then OK and Cancel; a label holding a comma would split in
            // two.
            String[] btnStrs = parseButtonLabels(params.getString("btnStrs"));
            // redIndex must be present as an array; an empty array becomes null, so no button is
            // red.
            JSONArray redIndexes = params.getJSONArray("redIndex");
            // Exactly one label picks the single-button layout; two or more pick the two-button
            // layout, which has only two button ids, so any label after the second is ignored.
            int dialogStyle = btnStrs.length == 1 ? R.layout.dialog_simple : R.layout.dialog_two_button;
            int[] btnViewIds = null;
            ButtonClickListener[] onClickListeners = null;
            // The single button and the left button both report index 0 and the right button
            // reports 1, always with an empty input string.
            if (btnStrs.length == 1) {
                btnViewIds = new int[]{R.id.dialog_ok_button};
                onClickListeners = new ButtonClickListener[]{new ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        sendResult(0, callback, "");
                    }
                }};
            } else {
                btnViewIds = new int[]{R.id.dialog_left_button, R.id.dialog_right_button};
                onClickListeners = new ButtonClickListener[]{new ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        sendResult(0, callback, "");
                    }
                }, new ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        sendResult(1, callback, "");
                    }
                }};
            }
            // Content text gets the message and title text gets the title; the returned dialog is
            // not kept, since each button dismisses it.
            createDialog(activity,
                    dialogStyle,
                    btnViewIds,
                    parseIntArray(redIndexes),
                    btnStrs,
                    onClickListeners,
                    new int[]{R.id.dialog_content_text, R.id.dialog_title_text},
                    new String[]{message, title},
                    null, null);
        } catch (Exception e) {

        }
    }

    /**
     * 展示模板保存Dialog
     *
     * @param activity 当前Activity
     * @param callBackId 回调ID
     */
    public static void showSaveTemplateDialog(Activity activity, final String callBackId) {
        try {
            final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
            // As in createDialog, only the buttons close it, so the page always gets an answer.
            myDialog.setCancelable(false);
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.dialog_save_template);
            //clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the input box can get the soft keyboard
            myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            final EditText ed = (EditText) myDialog.findViewById(R.id.et_name);
            CheckBox cb = (CheckBox) myDialog.findViewById(R.id.cb_save);
            // rightbtn is the confirm button; its enabled state says whether saving can go ahead.
            final View rightbtn = myDialog.findViewById(R.id.dialog_right_button);
            //勾选保存时，需要设置输入框，该框与按钮的可点击状态按文本框中是否有文本内容判断
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // setText("") also fires afterTextChanged below, which keeps confirm disabled, and
                // any name typed earlier is discarded.
                if (isChecked) {
                    rightbtn.setEnabled(false);
                    ed.setText("");
                    ed.setVisibility(View.VISIBLE);
                } else {//勾选不保存时只需要按钮可点击，文本框不可见。
                    rightbtn.setEnabled(true);
                    // INVISIBLE keeps the field's space in the layout, unlike GONE.
                    ed.setVisibility(View.INVISIBLE);
                }
            });
            ed.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only emptiness is checked, so a name made of spaces enables confirm.
                    if (s == null || s.length() <= 0) {
                        rightbtn.setEnabled(false);
                    } else {
                        rightbtn.setEnabled(true);
                    }
                }
            });
            List<File> templates = TemplateHelper.listTemplates();
            //当没有模板文件存在时，置为勾选保存状态；
            if (null == templates || templates.isEmpty()) {
                // setChecked runs the checkbox listener when the state changes; the explicit
                // setEnabled calls here then fix confirm's state either way.
                cb.setChecked(true);
                rightbtn.setEnabled(false);
            } else {
                cb.setChecked(false);
                rightbtn.setEnabled(true);
            }

            // Cancel reports index 0 without saving.
            myDialog.findViewById(R.id.dialog_left_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendResult(0, callBackId, "");
                            myDialog.dismiss();
                        }
                    });
            //模板保存操作
            rightbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) myDialog.findViewById(R.id.cb_save);
                    if (cb.isChecked()) {//勾选保存时，需要保存完后才继续
                        // With saving checked and an empty name, the click does nothing and the
                        // dialog stays open; otherwise it closes, the current project is saved
                        // under the typed name, and index 1 is sent.
                        if (!TextUtils.isEmpty(ed.getText())) {
                            myDialog.dismiss();
                            // Appending "" turns the Editable into a String.
                            TemplateHelper.saveTemplate(ed.getText() + "",
                                    InstallerApplication.getCurrentProject());
                            sendResult(1, callBackId, "");
                        }
                    } else {
                        myDialog.dismiss();
                        sendResult(1, callBackId, "");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Receives the dialog as well as the clicked view, so a handler created before the dialog
     * exists can still dismiss it.
     */
    public static interface ButtonClickListener {

        public void onButtonClick(View v, AlertDialog dialog);
    }

    /**
     * 显示单按钮Dialog
     * @param activity 当前要显示的Activity
     * @param title 展示标题
     * @param message 展示消息
     * @param buttonStr 按钮名
     * @param listener 按钮点击动作回调接口
     * @return 生成的Dialog对象
     */
    public static AlertDialog showOneButtonDialog(Activity activity,
                                           final String title,
                                           final String message,
                                           final String buttonStr,
                                           final ViewClickListener listener) {
        // Returns null and shows nothing if the activity is missing or finishing; isDestroyed is
        // checked only on API levels above JELLY_BEAN_MR1.
        if (activity == null || activity.isFinishing()) {
            return null;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return null;
            }
        }

        return createDialog(activity,
                R.layout.dialog_simple, new int[]{R.id.dialog_ok_button},
                null, new String[]{buttonStr},     // 只有一个按钮
                new ButtonClickListener[]{        //一个按钮的点击事件
                        new ButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, AlertDialog dialog) {
                                // A null listener makes the button only close the dialog.
                                dialog.dismiss();
                                if (null != listener) {
                                    listener.onViewClick(v);
                                }
                            }
                        }},
                new int[]{R.id.dialog_content_text, R.id.dialog_title_text},
                new String[]{message, title}, null, null);
    }

    /**
     * 显示两按钮Dialog
     * @param activity 当前要显示Dialog的Activity
     * @param title  展示标题
     * @param msg   展示消息
     * @param redButtonPositions 按钮要显示的风格
     * @param leftTitle 左按钮标题
     * @param leftListener 左按钮点击动作回调接口
     * @param rightTitle 右按钮标题
     * @param rightListerner 右按钮点击动作回调接口
     * @return 生成的Dialog对象
     */
    public static AlertDialog showTwoButtonDialog(final Activity activity,
                                           final String title,
                                           final String msg,
                                           final int[] redButtonPositions,
                                           final String leftTitle,
                                           final ViewClickListener leftListener,
                                           final String rightTitle,
                                           final ViewClickListener rightListerner){
        // Same guard as showOneButtonDialog: null is returned for a gone activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return null;
            }
        }
        // Buttons to paint red are given by position (0 left, 1 right), not by style resource.
        return createDialog(activity,
                R.layout.dialog_two_button,
                new int[]{R.id.dialog_left_button,
                        R.id.dialog_right_button}, redButtonPositions, new String[]{leftTitle, rightTitle},
                new ButtonClickListener[]{        //两个按钮的点击事件
                        new ButtonClickListener() {  //左侧按钮的点击事件.
                            @Override
                            public void onButtonClick(View v, AlertDialog dialog) {
                                // Each button closes the dialog before its listener runs, and a
                                // null listener only closes it.
                                dialog.dismiss();
                                if (null != leftListener) {
                                    leftListener.onViewClick(v);
                                }
                            }
                        },
                        new ButtonClickListener() { // 右侧按钮的点击事件.
                            @Override
                            public void onButtonClick(View v, AlertDialog dialog) {
                                dialog.dismiss();
                                if (null != rightListerner) {
                                    rightListerner.onViewClick(v);
                                }
                            }
                        }},
                new int[]{R.id.dialog_content_text, R.id.dialog_title_text},
                new String[]{msg, title}, null, null);
    }

    /**
     * Every piece and the whole string need at least two characters, since stripQuotes cuts one
     * from each end. Example: "[]" becomes "", which splits into one empty piece, and stripping
     * that throws StringIndexOutOfBoundsException.
     */
    private static String[] parseButtonLabels(String strs) {
        strs = stripQuotes(strs);
        String[] splitComma = strs.split(",");
        for (int i = 0; i < splitComma.length; i++) {
            splitComma[i] = stripQuotes(splitComma[i]);
        }
        return splitComma;
    }

    /**
     * Returns null for an empty array, which createDialog reads as no red buttons; an element that
     * is not an int stays 0 and so marks the first button.
     */
    private static int[] parseIntArray(JSONArray jsonArray) {
        int[] intArray = null;
        if (jsonArray.length() != 0) {
            intArray = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    intArray[i] = jsonArray.getInt(i);
                } catch (JSONException e) {

                }
            }
        }
        return intArray;
    }

    private static String stripQuotes(String strWithQuotes) {
        String strWithoutQuotes = strWithQuotes.substring(1, strWithQuotes.length() - 1);
        return strWithoutQuotes;
    }


    /**
     * Used by the native wrappers; it gets only the clicked view because the wrapper has already
     * dismissed the dialog.
     */
    public interface ViewClickListener {

        void onViewClick(View v);
    }

    /**
     * Builds JSON holding the index and adds inputStr only when it is non-empty. Example: index 1
     * with callback id "c1" posts send_cmmd_result with request_result_data {"index":1},
     * callback_id c1 and request_result true.
     */
    private static void sendResult(int index, String callbackId, String inputStr) {
        try {
            JSONObject result = new JSONObject();
            result.put("index", index);
            if (!StringUtils.isEmpty(inputStr)) {
                result.put("inputStr", inputStr);
            }
            Bundle bundle = new Bundle();
            bundle.putString("request_result_data", result.toString());
            bundle.putString("callback_id", callbackId);
            bundle.putBoolean("request_result", true);
            ActivityLifecycleHelper.postMessage("send_cmmd_result", bundle);
        } catch (Exception e) {

        }
    }


}
