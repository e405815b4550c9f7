/*
 * Opens the help, about and feedback screens from the menu, and checks the exit confirmation and
 * the category spinner, all through Phone text commands (menu, back, tap, type). Results are read
 * from the printed output: "== Name" headers for shown activities, "finished" lines, "-- dialog"
 * lines and the intents that are sent. The feedback part depends on its order: filling only the
 * contact field first proves that nothing is sent until the idea text is typed too.
 */
package com.jd.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
        phone.start();
    }

    @Test
    public void menuOpensHelpAboutAndFeedbackWhichMailsTheIdea() {
        String screen = phone.command("menu 帮助");
        assertTrue(screen, screen.contains("== HelpActivity") && screen.contains("爸爸 的 妈妈 = 奶奶"));
        assertTrue(phone.command("back").contains("finished HelpActivity"));
        screen = phone.command("menu about_app");
        assertTrue(screen, screen.contains("== AboutActivity") && screen.contains("我的家族 1.0"));
        phone.command("back");
        assertTrue(phone.command("menu 反馈").contains("== FeedbackActivity"));
        phone.command("type 联系方式 me@mail.example");
        // With only the contact field filled, tapping 发送 sends no intent.
        assertFalse(phone.command("tap 发送").contains("intent "));
        phone.command("type 建议及反馈 多加些称呼");
        screen = phone.command("tap 发送");
        // The mail goes to a fixed address; its body joins both fields on two labelled lines.
        assertTrue(screen, screen.contains("intent android.intent.action.SENDTO data=mailto:feedback@mail.example"));
        assertTrue(screen, screen.contains("android.intent.extra.SUBJECT=关于《我的家族》的建议及反馈"));
        assertTrue(screen, screen.contains("android.intent.extra.TEXT=联系方式：me@mail.example\n建议及反馈：多加些称呼"));
    }

    @Test
    public void exitAsksFirstAndTheSpinnerOffersTheCategories() {
        // The spinner is read straight from the top activity's view tree and compared with the
        // resource array it should show, by count and by last item.
        Spinner spinner = (Spinner) phone.top().findViewById(R.id.spinner_lang);
        String[] categories = phone.top().getResources().getStringArray(R.array.category_array);
        assertEquals(categories.length, spinner.getAdapter().getCount());
        assertEquals(categories[categories.length - 1], spinner.getAdapter().getItem(categories.length - 1).toString());
        assertTrue(phone.command("menu 退出").contains("-- dialog: 提示 / 是否退出本应用"));
        String screen = phone.command("tap 取消");
        assertTrue(screen, screen.contains("== MainActivity") && !screen.contains("-- dialog"));
        // Back on the main screen raises the same exit question as the menu, and only 确定 finishes
        // MainActivity.
        assertTrue(phone.command("back").contains("是否退出本应用"));
        screen = phone.command("tap 确定");
        assertTrue(screen, screen.contains("finished MainActivity"));
    }
}
