/*
 * Splits everything Phone.start prints at "started MainActivity", so the splash checks see only
 * the logo screen. The rest must show LogoActivity finishing and every calculator button, printed
 * in brackets.
 */
package com.jd.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashShowsNameAndVersionThenMainActivity() {
        String screens = new Phone().start();
        String splash = screens.substring(0, screens.indexOf("started MainActivity"));
        assertTrue(splash, splash.contains("== LogoActivity") && splash.contains("\"我的家族 V1.0\" #tvLogo"));
        String main = screens.substring(splash.length());
        assertTrue(main, main.contains("finished LogoActivity") && main.contains("== MainActivity"));
        // Each label must appear as a bracketed button, so plain text with the same characters
        // does not count.
        for (String button : new String[] {"爸爸", "妈妈", "老公", "老婆", "哥哥", "弟弟", "姐姐", "妹妹", "儿子", "女儿", "的", "=", "年长", "年轻", "返回", "AC"}) {
            assertTrue(button, main.contains("[" + button + "]"));
        }
    }
}
