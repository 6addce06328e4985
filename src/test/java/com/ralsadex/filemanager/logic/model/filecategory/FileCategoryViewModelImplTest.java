package com.ralsadex.filemanager.logic.model.filecategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.logic.model.ModelResult;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mediastandin.MediaStandInProvider;

@RunWith(RobolectricTestRunner.class)
public class FileCategoryViewModelImplTest {

    /**
     * One day in milliseconds, used to age notes.txt.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final FileCategoryViewModelImpl mModel = new FileCategoryViewModelImpl();
    private File mRoot;

    @Before
    public void setUp() throws IOException {
        mRoot = Environment.getExternalStorageDirectory();
        long now = System.currentTimeMillis();
        // 55 songs: names in order, sizes growing, the newest last.
        for (int i = 0; i < 55; i++) {
            // Writes song00 to song54 with sizes from 100 to 154, each modified (55 - i) minutes
            // ago, so song54 is the newest at one minute old.
            write(String.format("Music/song%02d.mp3", i), 100 + i, now - (55 - i) * 60000L);
        }
        // Images are 10 + 20 + 40 = 70 bytes in two folders, Camera and Trip. Documents are 30 + 5
        // = 35 bytes, and notes.txt is 30 days old.
        write("DCIM/Camera/a.jpg", 10, now);
        write("DCIM/Camera/b.png", 20, now);
        write("Pictures/Trip/c.jpg", 40, now);
        write("Movies/v.mp4", 500, now);
        write("Documents/report.pdf", 30, now);
        write("Documents/notes.txt", 5, now - 30 * DAY);
        write("Download/setup.zip", 70, now);
        Robolectric.setupContentProvider(MediaStandInProvider.class, "media");
    }

    private void write(String path, int size, long modified) throws IOException {
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        // These modification times are what the date order and the recent category are checked
        // against.
        file.setLastModified(modified);
    }

    /**
     * The offset selects the page and the column selects the sort order. result.get() blocks until
     * the model completes.
     */
    private ArrayList<CategoryFileInfo> page(int category, int offset, String column) throws InterruptedException {
        ModelResult<ArrayList<CategoryFileInfo>> result = new ModelResult<>();
        mModel.getCategoryFiles(result, category, offset, column);
        return result.get();
    }

    private static List<String> names(List<? extends FileInfo> infos) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : infos) {
            names.add(info.getName());
        }
        return names;
    }

    @Test
    public void categoryComesPageByPageInTheAskedOrderAndAnEmptyPageEndsIt() throws InterruptedException {
        ArrayList<CategoryFileInfo> first = page(R.string.category_music, 0, MediaStore.MediaColumns.TITLE);
        // Pages hold 50 items: offset 0 gives 50, offset 50 gives the remaining 5, and offset 55
        // gives an empty page.
        assertEquals(50, first.size());
        assertEquals("song00.mp3", first.get(0).getName());
        assertEquals("song49.mp3", first.get(49).getName());
        ArrayList<CategoryFileInfo> second = page(R.string.category_music, 50, MediaStore.MediaColumns.TITLE);
        assertEquals(names(second).toString(), "[song50.mp3, song51.mp3, song52.mp3, song53.mp3, song54.mp3]");
        assertTrue(page(R.string.category_music, 55, MediaStore.MediaColumns.TITLE).isEmpty());

        // Sizes and dates come largest (newest) first; types A to Z.
        assertEquals("song54.mp3", page(R.string.category_music, 0, MediaStore.MediaColumns.SIZE).get(0).getName());
        // The largest song is song54, at 100 + 54 = 154 bytes.
        assertEquals(154, page(R.string.category_music, 0, MediaStore.MediaColumns.SIZE).get(0).getSize());
        // By date, newest first, song54 comes at index 0 and song53 at index 1.
        assertEquals("song53.mp3", page(R.string.category_music, 0, MediaStore.MediaColumns.DATE_MODIFIED).get(1).getName());
        // report.pdf (application/pdf) comes before notes.txt (text/plain).
        assertEquals("[report.pdf, notes.txt]",
                names(page(R.string.category_document, 0, MediaStore.MediaColumns.MIME_TYPE)).toString());
        // A null column still returns the category's files.
        assertEquals("[setup.zip]", names(page(R.string.category_download, 0, null)).toString());
        assertEquals("[v.mp4]", names(page(R.string.category_video, 0, null)).toString());
        // Recent leaves out the month-old file.
        assertTrue(names(page(R.string.category_recent, 0, null)).contains("report.pdf"));
        assertTrue(!names(page(R.string.category_recent, 0, null)).contains("notes.txt"));
    }

    @Test
    public void homeGetsCountsAndSizesPerCategoryOfEachCard() throws InterruptedException {
        // One installed package makes sure the app category counts at least one entry.
        shadowOf(BaseApplication.getContext().getPackageManager()).installPackage(app("com.example.one", "One"));
        ModelResult<List<SDCardInfo>> result = new ModelResult<>();
        new FileCategoryModelImpl().getSDCardInfos(result);
        List<SDCardInfo> cards = result.get();

        assertEquals(1, cards.size());
        SDCardInfo card = cards.get(0);
        assertEquals(mRoot.getAbsolutePath(), card.getPath());
        CategoryFile images = card.getCategoryFiles().get(SDCardInfo.POSITION_IMAGE);
        // All three images are counted, 10 + 20 + 40 = 70 bytes. The document total of 35 includes
        // the month-old notes.txt.
        assertEquals(3, images.getCount());
        assertEquals(70, images.getSize());
        assertEquals(55, card.getCategoryFiles().get(SDCardInfo.POSITION_MUSIC).getCount());
        assertEquals(500, card.getCategoryFiles().get(SDCardInfo.POSITION_VIDEO).getSize());
        assertEquals(35, card.getCategoryFiles().get(SDCardInfo.POSITION_DOCUMENT).getSize());
        assertEquals(1, card.getCategoryFiles().get(SDCardInfo.POSITION_DOWNLOAD).getCount());
        assertTrue(card.getCategoryFile(R.string.category_app).getCount() >= 1);
    }

    @Test
    public void albumsAreTheImageBucketsAndOpenByBucket() throws InterruptedException {
        ModelResult<FileCategoryDetailHelper.CategorySearchResult> all = new ModelResult<>();
        mModel.getFileSearchFiles(all, R.string.category_image, "");
        // The image search results are grouped into one album per folder: Camera with a.jpg and
        // b.png, and Trip with c.jpg. Their order is not fixed, so Camera is picked out by name.
        ArrayList<CategoryFileInfo> albums = FileCategoryViewModelImpl.getImageBuckets(all.get().mFileInfos);
        assertEquals(2, albums.size());
        CategoryFileInfo camera = albums.get(0).getName().equals("Camera") ? albums.get(0) : albums.get(1);
        assertEquals(2, camera.getCount());

        ModelResult<ArrayList<CategoryFileInfo>> images = new ModelResult<>();
        mModel.getCategoryImagesByBucketId(images, camera.getBucketId(), 0, MediaStore.Images.Media.TITLE);
        assertEquals("[a.jpg, b.png]", names(images.get()).toString());

        ModelResult<FileCategoryDetailHelper.CategorySearchResult> search = new ModelResult<>();
        // "B." matches only b.png, so the match ignores case and takes the dot as a plain
        // character.
        mModel.getSearchImagesByBucketId(search, camera.getBucketId(), "B.");
        assertEquals("[b.png]", names(search.get().mFileInfos).toString());
    }

    @Test
    public void searchesEchoTheTextAndAnEmptyTextGivesTheWholeCategory() throws InterruptedException {
        ModelResult<FileCategoryDetailHelper.CategorySearchResult> docs = new ModelResult<>();
        mModel.getFileSearchFiles(docs, R.string.category_document, "REP");
        // The result echoes the search text exactly as given, and "REP" finds report.pdf
        // regardless of case.
        assertEquals("REP", docs.get().mSearchText);
        assertEquals("[report.pdf]", names(docs.get().mFileInfos).toString());

        ModelResult<FileCategoryDetailHelper.CategorySearchResult> all = new ModelResult<>();
        mModel.getFileSearchFiles(all, R.string.category_document, "");
        assertEquals(2, all.get().mFileInfos.size());

        // "_" is a literal, not a LIKE wildcard.
        ModelResult<FileCategoryDetailHelper.CategorySearchResult> none = new ModelResult<>();
        // If "_" matched any character, "song_" would find all 55 songs. An empty result shows it
        // is matched literally.
        mModel.getFileSearchFiles(none, R.string.category_music, "song_");
        assertTrue(none.get().mFileInfos.isEmpty());

        ModelResult<FileCategoryDetailHelper.AllSearchResult> storage = new ModelResult<>();
        // The storage search finds the folder Trip, reported as a directory whose size is that of
        // its one file, c.jpg (40).
        mModel.getStorageFileSearchFiles(storage, "", "trip");
        assertEquals("[Trip]", names(storage.get().mFileInfos).toString());
        assertTrue(storage.get().mFileInfos.get(0).isDir());
        assertEquals(40, storage.get().mFileInfos.get(0).getSize());
    }

    @Test
    public void appsAreTheInstalledPackagesByName() throws InterruptedException {
        shadowOf(BaseApplication.getContext().getPackageManager()).installPackage(app("com.example.zeta", "zeta"));
        shadowOf(BaseApplication.getContext().getPackageManager()).installPackage(app("com.example.alpha", "Alpha"));
        ModelResult<List<CategoryFileInfo>> result = new ModelResult<>();
        mModel.getCategoryFileInfo(result, R.string.category_app);
        List<String> names = names(result.get());
        // indexOf returns -1 for a missing name, so this check also fails unless both labels are
        // listed.
        assertTrue(names.indexOf("Alpha") >= 0 && names.indexOf("Alpha") < names.indexOf("zeta"));

        ModelResult<FileCategoryDetailHelper.CategorySearchResult> search = new ModelResult<>();
        mModel.getFileSearchFiles(search, R.string.category_app, "alp");
        // The first match for "alp" must be the package com.example.alpha.
        assertEquals("com.example.alpha", search.get().mFileInfos.get(0).getPackageName());
    }

    /**
     * Builds the minimal PackageInfo the shadow package manager needs, with the given label as the
     * app's name.
     */
    private static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }
}
