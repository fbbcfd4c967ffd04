/*
 * A dialog where the user picks a playback error to report: nine preset radio buttons plus an
 * "other" option backed by a free-text field. initView wires the views. initButton loads button
 * labels from ReportErrUtil on an IO thread, then greys out errors already reported for the
 * current video. The chosen error lives in errCode and errDesc, which the radio group, the other
 * button and the text field's focus all update. doReport sends the choice through
 * VideoBaseInfoReportUtil. The PlayReportInfoGetter should be set before the view is created,
 * because initButton reads it.
 */
package com.quamevan.player.play;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.utils.KeyboardUtils;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ReportErrDialog extends BaseDialogFragment implements View.OnClickListener
{
    ImageButton closeBt;
    RadioGroup radioGReport;
    TextView cancelBt;
    TextView confirmBt;
    EditText edtReport;
    /**
     * errCode -1 together with errDesc "-1" means nothing has been chosen yet, and doReport
     * refuses to send in that state.
     */
    private int errCode = -1;
    private String errDesc = "-1";
    RadioButton btOther;
    private Disposable disposable;

    /**
     * Supplies the dialog with the player's content view, the last checked state of the report
     * button, and the current video event, all used when reporting.
     */
    public interface PlayReportInfoGetter
    {
        View getContentView();
        Boolean getReportBtLastChecked();
        PlayVideoEvent getPlayVideoEvent();
    }


    /**
     * One UI change handed from the IO thread to the main thread. Type 1 sets bt's text to data,
     * and type 2 disables bt and greys it out.
     */
    private class MyStep<T>
    {
        int type;
        RadioButton bt;
        Object data;

        public MyStep(int type, RadioButton bt, Object data)
        {
            this.type = type;
            this.bt = bt;
            this.data = data;
        }
    }

    private boolean ifCloseWhenTouchBlank = true;


    private PlayReportInfoGetter mPlayReportInfoGetter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Removes the dialog's title bar. The transparent window background leaves only the
        // inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_fragment_report_error, container,false);
        initView(view);
        return view;
    }

    private void initView(View v)
    {
        closeBt = v.findViewById(R.id.img_bt_close);
        radioGReport = v.findViewById(R.id.radio_group_report_error);
        cancelBt = v.findViewById(R.id.tv_cancel);
        confirmBt = v.findViewById(R.id.tv_confirm);
        edtReport = v.findViewById(R.id.edt_report_other);
        closeBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        confirmBt.setOnClickListener(this);

        initButton(v);
        radioGReport.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
             {
                 RadioButton bt = group.findViewById(checkedId);
                 // isPressed is true only for a change from the user's touch. clearCheck calls
                 // therefore reach this listener without overwriting the chosen error, and a
                 // cleared group (id -1) finds no button anyway.
                 if(bt!= null && bt.isPressed())
                 {
                     // Picking a preset leaves "other" mode: the other button is deselected, the
                     // typed text is cleared and the keyboard is hidden.
                     if(btOther != null)
                         btOther.setSelected(false);
                     if(edtReport != null)
                     {
                         edtReport.clearFocus();
                         edtReport.setText("");
                         KeyboardUtils.hideSoftInput(edtReport);
                     }
                     // The code is looked up from the button's label, which initButton set from
                     // ReportErrUtil's own strings, so label and code match.
                     errDesc = bt.getText().toString();
                     errCode = ReportErrUtil.getErrCodeByDesc(errDesc);
                 }
             }
        }
        );
        btOther = v.findViewById(R.id.radio_bt_other);
        if(btOther != null)
            btOther.setOnClickListener(this);
        edtReport.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Gaining focus switches to "other" mode the same way as clicking the other
                // button. errDesc is only filled from the text when reporting.
                if(hasFocus)
                {
                    if(radioGReport != null)
                        radioGReport.clearCheck();
                    if(btOther != null)
                        btOther.setSelected(true);
                    errCode = ReportErrUtil.getErrCodeByDesc(TextUtil.getString(R.string.other));
                }
            }
        });

        edtReport.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Send, done, next or an Enter key-down all submit the report. Returning false
                // lets the editor also run its default handling.
                if(actionId == EditorInfo.IME_ACTION_SEND
                        ||actionId == EditorInfo.IME_ACTION_DONE
                        ||actionId == EditorInfo.IME_ACTION_NEXT
                        ||(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()&& KeyEvent.ACTION_DOWN == event.getAction()))
                     doReport();
                return false;
            }
        });



    }

    private void initButton(View view)
    {
        // Maps each error code to its button so that reported codes can be matched. It is filled
        // and read inside the same subscribe call.
        final SparseArray arrBtAndCode = new SparseArray();
        // Disposes any earlier subscription, so only one label fill is ever active for this
        // dialog.
        if(disposable != null)
            disposable.dispose();
        disposable = Observable.create(new ObservableOnSubscribe<MyStep<Object>>()
        {
            @Override
            public void subscribe(ObservableEmitter<MyStep<Object>> e) throws Exception
            {
                RadioButton bt1 = view.findViewById(R.id.radio_bt_1);
                RadioButton bt2= view.findViewById(R.id.radio_bt_2);
                RadioButton bt3 = view.findViewById(R.id.radio_bt_3);
                RadioButton bt4= view.findViewById(R.id.radio_bt_4);
                RadioButton bt5 = view.findViewById(R.id.radio_bt_5);
                RadioButton bt6= view.findViewById(R.id.radio_bt_6);
                RadioButton bt7= view.findViewById(R.id.radio_bt_7);
                RadioButton bt8 = view.findViewById(R.id.radio_bt_8);
                RadioButton bt9 = view.findViewById(R.id.radio_bt_9);

                btOther = view.findViewById(R.id.radio_bt_other);

                RadioButton[] buttonAll  = new RadioButton[10];

                buttonAll[0] = bt1;
                buttonAll[1] = bt2;
                buttonAll[2] = bt3;
                buttonAll[3] = bt4;
                buttonAll[4] = bt5;
                buttonAll[5] = bt6;
                buttonAll[6] = bt7;
                buttonAll[7] = bt8;
                buttonAll[8] = bt9;
                buttonAll[9] = btOther;

                String[] errDesc = ReportErrUtil.getErrStrArr();

                // Labels apply only when ReportErrUtil returns exactly ten strings, one per slot
                // including "other". Otherwise no codes are mapped, so no button gets disabled
                // either.
                if(errDesc.length == buttonAll.length)
                {
                    for(int i =0;i < errDesc.length;i++)
                    {
                        MyStep step = new MyStep(1,buttonAll[i],errDesc[i]);
                        // Emits steps instead of changing views directly, since this runs on an IO
                        // thread and the consumer below applies them on the main thread.
                        e.onNext(step);
                        arrBtAndCode.put(ReportErrUtil.getErrCodeByDesc(errDesc[i]),buttonAll[i]);
                    }
                }

                if(mPlayReportInfoGetter != null
                        &&mPlayReportInfoGetter.getPlayVideoEvent() != null
                        &&mPlayReportInfoGetter.getPlayVideoEvent().getFilmMain() != null)
                {
                    // The key is the MD5 of the film URL, plus an underscore and the MD5 of the
                    // episode URL when there is an episode.
                    String lastChoseKey = FileFunction.MD5String(mPlayReportInfoGetter.getPlayVideoEvent().getFilmMain().getUrl());
                    if(mPlayReportInfoGetter.getPlayVideoEvent().getFilmStage() != null)
                        lastChoseKey += "_" + FileFunction.MD5String(mPlayReportInfoGetter.getPlayVideoEvent().getFilmStage().getUrl());

                    // disable the buttons of errors already reported for this video
                    for(Integer code:VideoBaseInfoReportUtil.getErrCodeReported(lastChoseKey))
                    {
                        // Only reported codes that have a button are disabled; any other code is
                        // skipped.
                        if(arrBtAndCode.indexOfKey(code) >= 0)
                        {
                            RadioButton bt =(RadioButton) arrBtAndCode.get(code);
                            e.onNext(new MyStep(2,bt,null));
                        }
                    }

                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                new Consumer<MyStep>()
                {
                    @Override
                    public void accept(MyStep myStep) throws Exception
                    {
                        switch (myStep.type)
                        {
                            case 1:
                                myStep.bt.setText(myStep.data.toString());
                                break;
                            case 2:
                                myStep.bt.setEnabled(false);
                                myStep.bt.setTextColor(ColorUtil.getColor(R.color.text_grey));
                                // Disabling the other option also disables and greys the text
                                // field, so no free text can be typed for that error.
                                if(myStep.bt ==btOther)
                                {
                                    edtReport.setEnabled(false);
                                    edtReport.setTextColor(ColorUtil.getColor(R.color.text_grey));
                                }
                                break;
                        }
                    }
                }
        );
    }



    public void setIfCloseWhenTouchBlank(boolean ifCloseWhenTouchBlank)
    {
        this.ifCloseWhenTouchBlank = ifCloseWhenTouchBlank;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Dialog.onTouchEvent sees touches that no view inside the window handled, such as those
        // outside the content. These close the dialog when ifCloseWhenTouchBlank is true, and the
        // event is consumed either way. Back always closes it.
        Dialog dialog = new Dialog(getActivity(),getTheme())
        {
            /**
             * 触摸事件响应
             */
            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event)
            {
                if(ifCloseWhenTouchBlank)
                    dismiss();
                return true;
            }

            /**
             * 返回键响应
             */
            @Override
            public void onBackPressed()
            {
                dismiss();
            }
        };
        return dialog;
    }

    @Override
    public void show(FragmentManager fm, String tag)
    {
        // show and dismiss catch IllegalStateException, which fragment transactions throw once the
        // host's state is saved. A late call then only logs.
        try
        {
            super.show(fm, tag);
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss()
    {
        try
        {
            super.dismiss();
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    public void setPlayReportInfoGetter(PlayReportInfoGetter playReportInfoGetter)
    {
        this.mPlayReportInfoGetter = playReportInfoGetter;
    }

    @Override
    public void onClick(View v)
    {
        int viewID = v.getId();
        if (viewID ==R.id.img_bt_close)
        {
            // Close and cancel both post state 1 with the getter's last checked flag.
            // mPlayReportInfoGetter must be non-null here, since it is called without a check.
            EventBus.getDefault().post(new ReportErrUtil.ErrReportStateEvent(1, mPlayReportInfoGetter.getReportBtLastChecked()));
            dismiss();
        }else if (viewID ==R.id.tv_cancel)
        {
            EventBus.getDefault().post(new ReportErrUtil.ErrReportStateEvent(1,mPlayReportInfoGetter.getReportBtLastChecked()));
            dismiss();
        }else if (viewID ==R.id.tv_confirm)
        {
            doReport();
        }else if (viewID ==R.id.radio_bt_other)
        {
            // Does the same switch to "other" mode as focusing the text field, so either gesture
            // selects it.
            if(radioGReport != null)
                radioGReport.clearCheck();
            if(btOther != null)
                btOther.setSelected(true);
            errCode = ReportErrUtil.getErrCodeByDesc(TextUtil.getString(R.string.other));
        }
    }

    private void doReport()
    {
        // With nothing chosen, a toast asks for a choice, state 1 with false is posted, and the
        // dialog stays open.
        if(errCode == -1 && errDesc.equals("-1"))
        {
            ToastUtils.show(TextUtil.getString(R.string.plase_chose_item_err_report));
            EventBus.getDefault().post(new ReportErrUtil.ErrReportStateEvent(1,false));
            return;
        }

        // For the other option the description becomes the typed text, which may be empty. Preset
        // choices keep their label.
        if(errCode ==  ReportErrUtil.getErrCodeByDesc(TextUtil.getString(R.string.other)))
        {
            errDesc = edtReport.getText().toString();
        }

        // Without a getter nothing is reported, but the dialog still closes. With a getter, its
        // video event must be non-null, because its methods are called directly.
        if(mPlayReportInfoGetter != null)
            VideoBaseInfoReportUtil.reportError(getContext(),
                mPlayReportInfoGetter.getPlayVideoEvent().getVideoName(),
                mPlayReportInfoGetter.getPlayVideoEvent().getFilmMain(),
                mPlayReportInfoGetter.getPlayVideoEvent().getFilmStage(),
                 mPlayReportInfoGetter.getContentView(),
                "reporterrfile",errCode, errDesc, mPlayReportInfoGetter.getReportBtLastChecked()
            );

        dismiss();
    }


}
