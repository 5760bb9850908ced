package com.zenredor.menu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionCloseFirstTimeScheduleOverlayEvent;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.EventBus;

class OverlayController
{
    @Bind(R.id.overlay_text)
    TextView                    text;
    @Bind(R.id.overlay_button)
    Button                      button;
    @Bind(R.id.overlay_my_schedule_button)
    Button                      myScheduleButton;
    @Bind(R.id.overlay_event_program_button)
    Button                      eventProgramButton;
    View                        topLevelView;

    public OverlayController (View topLevelView)
    {
        this.topLevelView = topLevelView;
        ButterKnife.bind(this, this.topLevelView);
        text.setText(App.data.getTranslation().scheduleOverlayText);
        button.setText(App.data.getTranslation().scheduleOverlayButtonText);
        myScheduleButton.setText(App.data.getTranslation().scheduleButtonsMySchedule);
        eventProgramButton.setText(App.data.getTranslation().scheduleButtonsEventProgram);
        NFontContainer.setFont(App.latoBold, new TextView[]{myScheduleButton, eventProgramButton, button, text});
    }

    @OnClick(R.id.overlay_button)
    public void onCloseClick()
    {
        EventBus.getDefault().post(new ActionCloseFirstTimeScheduleOverlayEvent());
        App.data.setFirstTimeOnMeetings(false);
        App.getInstance().saveDataAsync();
    }
}
