package com.al.startv;

import static org.junit.Assert.assertNotNull;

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
    public void startGoesThroughBillingAndSplashToTheMenuWithAllStrings() throws Exception {
        phone = Phone.startToMenu();
        for (Field field : MainCanvas.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                assertNotNull(field.getName(), field.get(null));
            }
        }
    }
}
