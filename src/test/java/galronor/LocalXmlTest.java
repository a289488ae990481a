/*
 * Calls Xml_Local directly, without the app host. It makes two writes, reloads the values into
 * Mod_Common, then writes over a truncated file.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Xml_Local: a write updates or appends the key, keeps the previous file as local.xml.1 and reloads; a broken file is restored from it. */
@RunWith(RobolectricTestRunner.class)
public class LocalXmlTest {
	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(AppHost.ROOT, name).toPath()), "UTF-8");
	}

	@Test
	public void writeKeepsABackupAndReloadsAndABrokenFileIsRestored() throws Exception {
		AppHost.prepareStorage(true);
		// Points the static root at the test storage, so the writes land in the files that read()
		// opens.
		Mod_Init.SDCardRoot = AppHost.ROOT.getPath() + "/";
		Xml_Local.WriteLocalXml("nowTable", "7");
		Xml_Local.WriteLocalXml("nowLeftTable", "4");
		String local = read("LOCAL.XML");
		// Counts occurrences by splitting; the trailing space keeps nowLeftTable out of the count.
		assertEquals(1, local.split("<nowTable ").length - 1);
		assertTrue(local.contains("<nowTable value=\"7\"") && local.contains("<nowLeftTable value=\"4\""));
		// The backup is the file from before the latest write: nowTable is already present,
		// nowLeftTable is not yet.
		assertTrue(read("local.xml.1").contains("<nowTable value=\"7\""));
		assertFalse(read("local.xml.1").contains("nowLeftTable"));

		// Clearing the id first shows that the values checked next come from the reload.
		Mod_Common.setNowTableId("");
		assertTrue(Xml_Local.LoadLOCAL());
		assertEquals("7", Mod_Common.getNowTable());
		assertEquals("4", Mod_Common.getNowLeftTable());

		Files.write(new File(AppHost.ROOT, "LOCAL.XML").toPath(), "<ini><nowTable".getBytes("UTF-8"));
		// The write falls back to local.xml.1, so the result keeps nowTable 7 but loses
		// nowLeftTable, which only the broken-over file had.
		Xml_Local.WriteLocalXml("SoundLevel", 2);
		local = read("LOCAL.XML");
		assertTrue(local.contains("<SoundLevel value=\"2\"") && local.contains("<nowTable value=\"7\""));
		assertFalse(local.contains("nowLeftTable"));
	}
}
