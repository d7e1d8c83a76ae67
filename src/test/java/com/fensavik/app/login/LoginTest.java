package com.fensavik.app.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fensavik.app.AppTest;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @Test
    public void crewMemberLandsOnBeginDay() throws Exception {
        Intent next = logIn(CREW_EMAIL, CREW_PASSWORD);
        assertEquals(BeginDayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceHelper.GetString(RuntimeEnvironment.getApplication(), "crewId"));
    }
}
