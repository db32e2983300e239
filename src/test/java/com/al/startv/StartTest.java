package com.al.startv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void startGoesThroughBillingAndSplashToTheMenu() throws Exception {
        phone = Phone.start();
        phone.await(BillingScreen.class);
        phone.press(Phone.RIGHT_SOFT);
        phone.await(SplashScreen.class);
        phone.press(Phone.LEFT_SOFT);
        phone.await(MenuScreen.class);
        for (Field field : MainCanvas.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                assertNotNull(field.getName(), field.get(null));
            }
        }
    }
}
