/*
 * Drives the kinship calculator through a Phone by tapping buttons by their labels, then reads the
 * printed screen for the named relative (texName), the typed chain (texExp), the info line
 * (texInfo) and which buttons are enabled. Each test gets a freshly started Phone, but within a
 * test the calculator keeps its state between taps. Later taps therefore extend, undo or reset the
 * chain left by earlier ones, and the order of taps matters.
 */
package com.jd.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static phone.Screens.enabled;
import static phone.Screens.tap;
import static phone.Screens.text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class KinshipTest {
    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
        phone.start();
    }

    @Test
    public void chainOfRelationsNamesTheRelative() {
        String screen = tap(phone, "爸爸", "的", "妈妈", "=");
        assertEquals("奶奶\n祖母", text(screen, "texName"));
        assertEquals("爸爸的妈妈=", text(screen, "texExp"));
        assertTrue(screen, screen.contains("hint=留下对你奶奶的祝福吧！"));
        // A relation tapped after "=" begins a new chain rather than extending the finished one,
        // so texExp shows only 爸爸的爸爸=, not the earlier expression.
        screen = tap(phone, "爸爸", "的", "爸爸", "=");
        assertEquals("爷爷\n祖父", text(screen, "texName"));
        assertEquals("爸爸的爸爸=", text(screen, "texExp"));
        assertEquals("老公=", text(tap(phone, "老公", "="), "texExp"));
    }

    @Test
    public void seniorityQuestionTurnsTheRelationButtonsOffUntilAnswered() {
        String screen = tap(phone, "爸爸", "的", "儿子", "=");
        assertEquals("与我比较 年长/年轻？", text(screen, "texInfo"));
        // Until the question is answered, the buttons with ids btn1 and btn11 print as off, while
        // button4 and button5 stay on.
        assertFalse(enabled(screen, "btn1") || enabled(screen, "btn11"));
        assertTrue(enabled(screen, "button4") && enabled(screen, "button5"));
        screen = tap(phone, "年轻");
        assertEquals("弟弟", text(screen, "texName"));
        // The answer is written into the chain as a parenthesised note, and the relation buttons
        // come back on.
        assertEquals("爸爸的儿子(与我比较 年轻)=", text(screen, "texExp"));
        assertTrue(enabled(screen, "btn1") && !enabled(screen, "button4"));
        // Tapping 年长 after the answer does not reopen the choice; it only shows the no-data
        // message.
        assertEquals("没有数据", text(tap(phone, "年长"), "texInfo"));
        // The chain continues from the answered step and keeps its note, so the younger brother's
        // father resolves to 爸爸.
        screen = tap(phone, "的", "爸爸", "=");
        assertEquals("爸爸的儿子(与我比较 年轻)的爸爸=", text(screen, "texExp"));
        assertEquals("爸爸", text(screen, "texName"));
    }

    @Test
    public void chainBackToTheUserFollowsTheUsersGender() {
        // With no gender chosen, the user is taken as male: a son's mother is 老婆.
        assertEquals("老婆", text(tap(phone, "儿子", "的", "妈妈", "="), "texName"));
        // Starting a chain with 老公 switches text_sex to 女, so the same kind of chain back to the
        // user now gives 我 and 老公.
        String screen = tap(phone, "AC", "老公");
        assertEquals("女", text(screen, "text_sex"));
        assertEquals("我", text(tap(phone, "的", "老婆", "="), "texName"));
        // The gender set by the 老公 chain is kept after "=", when the next chain starts.
        assertEquals("老公", text(tap(phone, "儿子", "的", "爸爸", "="), "texName"));
    }

    @Test
    public void sameTitleRefusedAndMissingRelationsKeepTheChainAndBackUndoes() {
        String screen = tap(phone, "哥哥", "的", "哥哥", "的");
        assertEquals("哥哥", text(screen, "texName"));
        assertEquals("哥哥的哥哥的", text(screen, "texExp"));
        // A relation with no answer is refused with a message, and the chain stays as it was.
        screen = tap(phone, "老公", "的");
        assertEquals("这个关系我也醉了！", text(screen, "texInfo"));
        assertEquals("哥哥的哥哥的", text(screen, "texExp"));
        screen = tap(phone, "儿子", "的");
        assertEquals("没有数据", text(screen, "texInfo"));
        assertEquals("哥哥的哥哥的", text(screen, "texExp"));
        assertEquals("哥哥的哥哥的爸爸的", text(tap(phone, "爸爸", "的"), "texExp"));
        // 返回 drops the last relation step, restoring both the name and the chain from before 爸爸的.
        screen = tap(phone, "返回");
        assertEquals("哥哥", text(screen, "texName"));
        assertEquals("哥哥的哥哥的", text(screen, "texExp"));
        screen = tap(phone, "AC");
        assertEquals("我", text(screen, "texName"));
        assertEquals("", text(screen, "texExp"));
    }
}
