// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the picker screen. Gallery mode lists the images on the
// device (MediaStore, the Pictures dirs) in a grid, one tap picks (single) or toggles (multiple, up to max), "完成"
// returns the picks (compressed copies when asked) in the result Intent; camera mode takes a photo and returns it;
// preview mode pages through the given media. Needs <activity android:name="com.luck.picture.lib.PictureSelectorActivity"/>.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MODE = "mode", EXTRA_THEME = "theme", EXTRA_SELECTED = "selected", EXTRA_POSITION = "position";
    static final int MODE_GALLERY = 0, MODE_CAMERA = 1, MODE_PREVIEW = 2;

    private final ArrayList<LocalMedia> mImages = new ArrayList<>();
    private final ArrayList<String> mPicked = new ArrayList<>();
    private int mMax, mMin, mThumbW, mThumbH;
    private boolean mSingle, mCamera;
    private File mCameraFile;
    private TextView mDone;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        if (in.getIntExtra(EXTRA_THEME, 0) != 0) setTheme(in.getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        ArrayList<LocalMedia> given = in.getParcelableArrayListExtra(EXTRA_SELECTED);
        int mode = in.getIntExtra(EXTRA_MODE, MODE_GALLERY);
        if (mode == MODE_PREVIEW) { preview(given == null ? new ArrayList<LocalMedia>() : given, in.getIntExtra(EXTRA_POSITION, 0)); return; }
        if (mode == MODE_CAMERA) { if (savedInstanceState == null) takePhoto(); return; }
        mMax = Math.max(1, in.getIntExtra("max", 9));
        mMin = in.getIntExtra("min", 0);
        mSingle = in.getIntExtra("selectionMode", PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        mCamera = in.getBooleanExtra("camera", true);
        mThumbW = in.getIntExtra("overrideWidth", 160);
        mThumbH = in.getIntExtra("overrideHeight", 160);
        if (given != null) for (LocalMedia m : given) if (m.getPath() != null) { mPicked.add(m.getPath()); mImages.add(m); }
        loadImages(in.getBooleanExtra("gif", false));
        gallery();
    }

    /**
     * Only images are listed: those in MediaStore, then image files in the two Pictures folders.
     * The real library also lists videos and audio according to mimeType, and it groups media into
     * folders.
     */
    private void loadImages(boolean gif) {
        Map<String, String> found = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) if (c.getString(0) != null) found.put(c.getString(0), c.getString(1));
        } catch (Exception ignored) {
        }
        for (File dir : new File[]{getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) for (File f : files) {
                String n = f.getName().toLowerCase();
                String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp"
                        : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : null;
                if (f.isFile() && type != null && !found.containsKey(f.getPath())) found.put(f.getPath(), type);
            }
        }
        for (LocalMedia m : mImages) found.remove(m.getPath());
        for (Map.Entry<String, String> e : found.entrySet()) {
            if (!gif && "image/gif".equals(e.getValue())) continue;
            mImages.add(media(e.getKey(), e.getValue() == null ? "image/jpeg" : e.getValue()));
        }
    }

    private static Object source(String path) { return path != null && path.startsWith("/") ? new File(path) : path; }

    private static LocalMedia media(String path, String type) {
        LocalMedia m = new LocalMedia();
        m.setPath(path);
        m.setPictureType(type);
        return m;
    }

    private TextView text(String s, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        int p = dp(12);
        t.setPadding(p, p, p, p);
        return t;
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    private void gallery() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xFF393A3E);
        TextView back = text("取消", Color.WHITE);
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        bar.addView(text("选择图片", Color.WHITE), new LinearLayout.LayoutParams(0, -2, 1f));
        mDone = text("", Color.WHITE);
        mDone.setOnClickListener(v -> done());
        bar.addView(mDone);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        mAdapter = new BaseAdapter() {
            @Override public int getCount() { return mImages.size() + (mCamera ? 1 : 0); }
            @Override public Object getItem(int i) { return i; }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View convert, ViewGroup parent) {
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                if (mCamera && i == 0) {
                    TextView t = text("拍照", Color.WHITE);
                    t.setBackgroundColor(Color.DKGRAY);
                    t.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                    return t;
                }
                FrameLayout cell = new FrameLayout(PictureSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                ImageView iv = new ImageView(PictureSelectorActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(iv, new FrameLayout.LayoutParams(-1, -1));
                String path = mImages.get(i - (mCamera ? 1 : 0)).getPath();
                int n = mPicked.indexOf(path);
                TextView check = text(n >= 0 ? String.valueOf(n + 1) : "○", Color.WHITE);
                check.setBackgroundColor(n >= 0 ? 0xFFF050AA : 0);
                cell.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
                Glide.with(PictureSelectorActivity.this).load(source(path)).apply(new RequestOptions().override(mThumbW, mThumbH).centerCrop()).into(iv);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((p, v, i, id) -> {
            if (mCamera && i == 0) { takePhoto(); return; }
            pick(mImages.get(i - (mCamera ? 1 : 0)).getPath());
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        refresh();
    }

    private void pick(String path) {
        if (mSingle) { mPicked.clear(); mPicked.add(path); done(); return; }
        if (mPicked.remove(path)) { refresh(); return; }
        if (mPicked.size() >= mMax) { Toast.makeText(this, "你最多可以选择" + mMax + "张图片", Toast.LENGTH_SHORT).show(); return; }
        mPicked.add(path);
        refresh();
    }

    private void refresh() {
        mDone.setText("完成(" + mPicked.size() + "/" + mMax + ")");
        mDone.setEnabled(!mPicked.isEmpty() && mPicked.size() >= mMin);
        mDone.setAlpha(mDone.isEnabled() ? 1f : 0.5f);
        mAdapter.notifyDataSetChanged();
    }

    private void done() {
        final ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : mPicked) {
            LocalMedia m = null;
            for (LocalMedia img : mImages) if (img.getPath().equals(path)) m = img;
            result.add(m != null ? m : media(path, "image/jpeg"));
        }
        finishWith(result);
    }

    private void finishWith(final ArrayList<LocalMedia> result) {
        final boolean compress = getIntent().getBooleanExtra("compress", false);
        new Thread(() -> {
            if (compress) for (int i = 0; i < result.size(); i++) compress(result.get(i), i);
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
                finish();
            });
        }).start();
    }

    /**
     * Compression here halves the size in powers of two until the longer side is at most 1280 px,
     * then saves a JPEG at quality 80, unlike the library's Luban-based compressor. For example, a
     * 4000×3000 photo gets inSampleSize 4 (4000/2 = 2000 > 1280, 4000/4 = 1000) and comes out
     * 1000×750.
     */
    private void compress(LocalMedia m, int index) {
        m.setCompressPath(m.getPath());
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(m.getPath(), o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1280) o.inSampleSize *= 2;
            Bitmap b = BitmapFactory.decodeFile(m.getPath(), o);
            if (b == null) return;
            File dir = new File(getCacheDir(), "picture_compress");
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.JPEG, 80, os); }
            m.setCompressPath(out.getPath());
            m.setCompressed(true);
        } catch (Exception ignored) {
        }
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = getCacheDir();
        dir.mkdirs();
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority here is the bare package name, so the app must declare a provider with
            // exactly that authority, unlike the real library, which ships its own provider. If
            // none matches, getUriForFile throws and mCameraFile becomes null. Then only a
            // thumbnail Bitmap that the camera may return in the "data" extra gets saved.
            Uri uri = FileProvider.getUriForFile(this, getPackageName(), mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            mCameraFile = null;
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (mDone == null) finish();
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File f = mCameraFile;
        if (resultCode == RESULT_OK && (f == null || f.length() == 0) && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            try {
                if (f == null) f = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream os = new FileOutputStream(f)) { ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, os); }
            } catch (Exception e) {
                f = null;
            }
        }
        boolean ok = resultCode == RESULT_OK && f != null && f.length() > 0;
        if (mDone == null) {
            if (ok) { ArrayList<LocalMedia> r = new ArrayList<>(); r.add(media(f.getPath(), "image/jpeg")); finishWith(r); }
            else finish();
        } else if (ok) {
            mImages.add(0, media(f.getPath(), "image/jpeg"));
            pick(f.getPath());
        }
    }

    /**
     * Preview here shows only still images, and a tap on a page closes it. The real preview also
     * plays videos.
     */
    private void preview(final ArrayList<LocalMedia> medias, int position) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView counter = text("", Color.WHITE);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return medias.size(); }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public Object instantiateItem(ViewGroup container, int i) {
                ImageView iv = new ImageView(PictureSelectorActivity.this);
                iv.setOnClickListener(v -> finish());
                container.addView(iv, -1, -1);
                LocalMedia m = medias.get(i);
                String path = m.isCompressed() && m.getCompressPath() != null ? m.getCompressPath() : m.getPath();
                Glide.with(PictureSelectorActivity.this).load(source(path)).into(iv);
                return iv;
            }
            @Override public void destroyItem(ViewGroup container, int i, Object o) { container.removeView((View) o); }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int i) { counter.setText((i + 1) + "/" + medias.size()); }
        });
        root.addView(pager, -1, -1);
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setCurrentItem(position, false);
        counter.setText((pager.getCurrentItem() + 1) + "/" + medias.size());
    }
}
