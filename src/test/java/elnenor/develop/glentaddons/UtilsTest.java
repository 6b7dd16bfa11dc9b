/*
 * Checks the Russian wording in TimeUtils and a save and load round trip through YamlUtils. The
 * plural form follows the last digit: 1 and 21 take one form, 2, 3, 22 and 24 another, and 5 or 0
 * a third, while 11 to 19, and also 112 because it ends in 12, take the third form.
 * getTimeInSeconds and getTimeInMinutes split a count into days, hours, minutes and seconds and
 * drop the parts that are zero.
 */
package elnenor.develop.glentaddons;

import static org.junit.jupiter.api.Assertions.*;

import elnenor.develop.glentaddons.utils.TimeUtils;
import elnenor.develop.glentaddons.utils.YamlUtils;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class UtilsTest extends ServerTest {

	@Test
	void russianPluralFormsFollowTheLastDigitsOutsideTenToNineteen() {
		assertEquals("1 секунду 2 секунды 5 секунд 11 секунд 21 секунду 112 секунд", String.join(" ", TimeUtils.formatSeconds(1),
				TimeUtils.formatSeconds(2), TimeUtils.formatSeconds(5), TimeUtils.formatSeconds(11), TimeUtils.formatSeconds(21), TimeUtils.formatSeconds(112)));
		assertEquals("1 день 3 дня 11 дней / 22 часа 14 часов / 24 минуты 10 минут", String.join(" ", TimeUtils.formatDays(1), TimeUtils.formatDays(3),
				TimeUtils.formatDays(11), "/", TimeUtils.formatHours(22), TimeUtils.formatHours(14), "/", TimeUtils.formatMinutes(24), TimeUtils.formatMinutes(10)));
	}

	@Test
	void timesAreSplitIntoTheirNonZeroParts() {
		// -1 reads as forever.
		assertEquals("навсегда", TimeUtils.getTimeInSeconds(-1));
		assertEquals("45 секунд", TimeUtils.getTimeInSeconds(45));
		assertEquals("2 минуты", TimeUtils.getTimeInSeconds(120));
		// 3661 = 3600 + 60 + 1, so each part is 1.
		assertEquals("1 час 1 минуту 1 секунду", TimeUtils.getTimeInSeconds(3661));
		// 86401 = 86400 + 1; the zero hours and minutes are left out.
		assertEquals("1 день 1 секунду", TimeUtils.getTimeInSeconds(86401));
		assertEquals("59 минут", TimeUtils.getTimeInMinutes(59));
		assertEquals("2 часа 5 минут", TimeUtils.getTimeInMinutes(125));
		// 1500 minutes = 1440 + 60, so 1 day and 1 hour.
		assertEquals("1 день 1 час", TimeUtils.getTimeInMinutes(1500));
	}

	@Test
	void yamlUtilsLoadsWhatSaveWrote() {
		// Uses the enabled plugin's config; the file named copy is read back by YamlUtils.load
		// with its Cyrillic text and its numbers intact.
		YamlUtils.save(Main.getInstance().getConfig(), "copy");
		YamlConfiguration copy = YamlUtils.load("copy");
		assertEquals("&cИзвини, но у тебя нет на это прав", copy.getString("permission-message"));
		assertEquals(30, copy.getLong("ultrabow.time"));
	}
}
