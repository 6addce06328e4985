/*
 * Checks FileStorageModelImpl's two listings: the volume list, whose first entry must describe
 * internal storage, and a folder's first-level children. Those children are then sorted with
 * FileSortManager under each sort method. Files get chosen sizes and modification times, so every
 * ordering and the folder size can be predicted, and the last step shows that a listing is cached
 * until FileDataLoader clears it.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralsadex.filemanager.data.bizz.FileDataLoader;
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.logic.model.ModelResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileStorageModelImplTest {

    private final FileStorageModelImpl mModel = new FileStorageModelImpl();

    /**
     * Writes zero bytes of the given size and sets the modification time only after close, so that
     * writing cannot overwrite it.
     */
    private static File write(File dir, String name, int size, long modified) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    private List<FileInfo> list(File dir) throws InterruptedException {
        ModelResult<List<FileInfo>> result = new ModelResult<>();
        mModel.getFirstLevelInfoOfDirectory(dir, result);
        return result.get();
    }

    /**
     * Sorts a copy, so the listing passed in is not reordered, and returns the names in
     * List.toString form, for example "[sub, a.txt, B.jpg]".
     */
    private static String sorted(List<FileInfo> infos, FileSortManager.SortMethod method) {
        FileSortManager manager = new FileSortManager();
        manager.setSortMethod(method);
        List<FileInfo> copy = new ArrayList<>(infos);
        Collections.sort(copy, manager.getComparator());
        List<String> names = new ArrayList<>();
        for (FileInfo info : copy) {
            names.add(info.getName());
        }
        return names.toString();
    }

    @Test
    public void theCardListStartsWithInternalStorage() throws InterruptedException {
        ModelResult<List<SDCardFileInfo>> result = new ModelResult<>();
        mModel.getSDCardFileInfo(result);
        // Only the first entry is checked, because the number of volumes depends on the
        // environment.
        SDCardFileInfo internal = result.get().get(0);

        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), internal.getPath());
        assertEquals("Internal storage", internal.getName());
        assertTrue(internal.isDir());
        assertFalse(internal.isRemovable());
    }

    @Test
    public void folderListsItsChildrenSortedByEachSort() throws IOException, InterruptedException {
        File dir = new File(Environment.getExternalStorageDirectory(), "work");
        long now = System.currentTimeMillis();
        write(dir, "a.txt", 30, now - 3000000);
        write(dir, "B.jpg", 10, now);
        // The dot file is written but not listed, which is why three entries are expected.
        write(dir, ".hidden", 1, now);
        write(new File(dir, "sub"), "inner.bin", 100, now - 6000000);

        List<FileInfo> infos = list(dir);
        assertEquals(3, infos.size());
        FileInfo sub = findDir(infos);
        assertEquals("sub", sub.getName());
        // A folder's size is the total of its contents, here the one 100-byte file, and its last
        // position is -1.
        assertEquals(100, sub.getSize());
        assertEquals(-1, sub.getLastPosition());

        // Folders first, then by name ignoring case, size largest first, date newest first, extension.
        assertEquals("[sub, a.txt, B.jpg]", sorted(infos, FileSortManager.SortMethod.name));
        // By size: a.txt (30 bytes) comes before B.jpg (10 bytes).
        assertEquals("[sub, a.txt, B.jpg]", sorted(infos, FileSortManager.SortMethod.size));
        // By date: B.jpg, written now, comes before a.txt, written 3,000,000 ms earlier; by type,
        // jpg comes before txt, and the default method gives the same order.
        assertEquals("[sub, B.jpg, a.txt]", sorted(infos, FileSortManager.SortMethod.date));
        assertEquals("[sub, B.jpg, a.txt]", sorted(infos, FileSortManager.SortMethod.type));
        assertEquals("[sub, B.jpg, a.txt]", sorted(infos, new FileSortManager().getSortMethod()));

        // A listing stays cached until a file operation clears its folder (or one below it).
        write(new File(dir, "sub"), "more.bin", 50, now);
        // The 50-byte file added to sub is not counted yet, because the listing of dir comes from
        // the cache.
        assertEquals(100, findDir(list(dir)).getSize());
        FileDataLoader.from().clearCache(new File(dir, "sub").getAbsolutePath());
        // Clearing sub's path also refreshes dir's listing, so the size becomes 100 + 50 = 150.
        assertEquals(150, findDir(list(dir)).getSize());
    }

    /**
     * Returns the first folder in the list and fails the test when there is none.
     */
    private static FileInfo findDir(List<FileInfo> infos) {
        for (FileInfo info : infos) {
            if (info.isDir()) {
                return info;
            }
        }
        throw new AssertionError("no folder");
    }
}
