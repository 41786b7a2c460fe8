/*
 * Checks how AppUtil parses sync lists, whose entries are split by ';' and are either
 * 'path,source' or 'path,delete', and its allow rule for class and item pairs.
 */
package com.alvefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvefen.model.DownloadInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Test
	public void syncListSplitsIntoDownloadsAndDeletions() {
		// Entries whose second field is delete go to part 1; the rest keep their order in part 0.
		String[] parts = AppUtil.parsSyncString(
				"class1.xml,files/class1.xml;old/a.png,delete;icons/b.png,files/b.png;c.xml,delete");
		assertEquals("class1.xml,files/class1.xml;icons/b.png,files/b.png", parts[0]);
		assertEquals("old/a.png,delete;c.xml,delete", parts[1]);

		ArrayList<DownloadInfo> down = AppUtil.syncString2DownloadInfo(parts[0]);
		assertEquals(2, down.size());
		// A path with no folder gets an empty dir. icons/b.png splits into dir icons/, keeping the
		// slash, and name b.png. The url is DOWNLOAD_BASIC_URL plus the source.
		assertEquals("", down.get(0).getDir());
		assertEquals("class1.xml", down.get(0).getFileName());
		assertEquals(AppUtil.DOWNLOAD_BASIC_URL + "files/class1.xml", down.get(0).getUrl());
		assertEquals("icons/", down.get(1).getDir());
		assertEquals("b.png", down.get(1).getFileName());

		assertEquals(Arrays.asList("old/a.png", "c.xml"), AppUtil.syncString2DeleteList(parts[1]));
		// a list with no deletions leaves nothing to delete
		assertTrue(AppUtil.syncString2DeleteList(AppUtil.parsSyncString("a.xml,files/a.xml")[1]).isEmpty());
	}

	@Test
	public void restrictedItemsAreNotAllowed() {
		assertFalse(AppUtil.isAllowedResource("class2", "sub2-4"));
		assertTrue(AppUtil.isAllowedResource("class2", "sub2-1"));
		assertTrue(AppUtil.isAllowedResource("class1", "sub1-1"));
		// Null class and item are allowed; of these cases only sub2-4 of class2 is refused.
		assertTrue(AppUtil.isAllowedResource(null, null));
	}
}
