package com.jaldania.weizhuanbao.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.PictureAlbum;
import com.jaldania.weizhuanbao.im.bean.PictureItem;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;
import com.jaldania.weizhuanbao.im.utils.FileUtils;
import com.jaldania.weizhuanbao.im.utils.Folders;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 选择图片：相册网格，预览，拍照 */
public class PicturePickActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String RESULT_KEY = "selected_images";
    public static final int MAX_SELECTED_IMAGES = 9;
    public static List<PictureAlbum> mPictureAlbums = new ArrayList<PictureAlbum>();
    public static ArrayList<PictureItem> mSelectedPicture = new ArrayList<PictureItem>();
    /** 本次还能选的张数 */
    public static int mCanSelectImages = MAX_SELECTED_IMAGES;

    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_CAMERA = 2;

    private int albumPosition;
    private String cameraPath;
    private PictureAdapter adapter;
    private TextView tvAlbum;
    private Button btnFinish;
    private Button btnPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_pick);
        mCanSelectImages = MAX_SELECTED_IMAGES - getIntent().getIntExtra("alreadySelectedImages", 0);
        mSelectedPicture.clear();
        loadAlbums();

        adapter = new PictureAdapter();
        GridView grid = (GridView) findViewById(R.id.picture_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        tvAlbum = (TextView) findViewById(R.id.album_name);
        tvAlbum.setOnClickListener(this);
        btnFinish = (Button) findViewById(R.id.picture_finish);
        btnFinish.setOnClickListener(this);
        btnPreview = (Button) findViewById(R.id.picture_preview);
        btnPreview.setOnClickListener(this);
        showAlbum(0);
    }

    /** 相册 0 为全部图片（首项拍照），其后每个文件夹一个相册 */
    private void loadAlbums() {
        PictureAlbum all = newAlbum("所有图片");
        all.getPictureItems().add(new PictureItem());
        LinkedHashMap<String, PictureAlbum> folders = new LinkedHashMap<String, PictureAlbum>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PictureItem item = new PictureItem();
                item.setImagePath(cursor.getString(0));
                File folder = new File(item.getImagePath()).getParentFile();
                PictureAlbum album = folders.get(folder.getPath());
                if (album == null) {
                    album = newAlbum(folder.getName());
                    folders.put(folder.getPath(), album);
                }
                all.getPictureItems().add(item);
                album.getPictureItems().add(item);
            }
            cursor.close();
        }
        mPictureAlbums.clear();
        mPictureAlbums.add(all);
        mPictureAlbums.addAll(folders.values());
    }

    private static PictureAlbum newAlbum(String name) {
        PictureAlbum album = new PictureAlbum();
        album.setName(name);
        album.setPictureItems(new ArrayList<PictureItem>());
        return album;
    }

    private void showAlbum(int position) {
        albumPosition = position;
        tvAlbum.setText(mPictureAlbums.get(position).getName());
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        btnFinish.setEnabled(!mSelectedPicture.isEmpty());
        btnPreview.setEnabled(!mSelectedPicture.isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.album_name:
                String[] names = new String[mPictureAlbums.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = mPictureAlbums.get(i).getName();
                }
                new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlbum(which);
                    }
                }).show();
                break;
            case R.id.picture_finish:
                finishWithSelection();
                break;
            case R.id.picture_preview:
                startActivityForResult(new Intent(this, ShowAlbumPictureActivity.class).putExtra("PreviewType", 2),
                        REQUEST_PREVIEW);
                break;
            case R.id.picture_mark:
                PictureItem item = (PictureItem) v.getTag();
                if (item.isSelected()) {
                    item.setSelected(false);
                    mSelectedPicture.remove(item);
                } else if (mSelectedPicture.size() >= mCanSelectImages) {
                    IntentUtils.displayMsg("你最多只能选择" + mCanSelectImages + "张图");
                } else {
                    item.setSelected(true);
                    mSelectedPicture.add(item);
                }
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getItem(position).getImagePath() == null) {
            takePhoto();
            return;
        }
        Intent intent = new Intent(this, ShowAlbumPictureActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("AlbumPosition", albumPosition);
        intent.putExtra("PreviewType", 1);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            cameraPath = new File(Folders.getAppImageFolder(), FileUtils.getPhotoFileName()).getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.creatNewFile(1, cameraPath)));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            IntentUtils.displayMsg("没有照相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == 109) {
                finishWithSelection();
            } else {
                refresh();
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            finishWith(new String[]{cameraPath});
        }
    }

    private void finishWithSelection() {
        String[] paths = new String[mSelectedPicture.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = mSelectedPicture.get(i).getImagePath();
        }
        finishWith(paths);
    }

    private void finishWith(String[] paths) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, paths));
        finish();
    }

    class PictureAdapter extends BaseAdapter {

        private final int thumbSize = getResources().getDisplayMetrics().widthPixels / 3;

        @Override
        public int getCount() {
            return mPictureAlbums.get(albumPosition).getPictureItems().size();
        }

        @Override
        public PictureItem getItem(int position) {
            return mPictureAlbums.get(albumPosition).getPictureItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_picture_grid, parent, false);
                convertView.findViewById(R.id.picture_mark).setOnClickListener(PicturePickActivity.this);
            }
            PictureItem item = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.picture_image);
            View mark = convertView.findViewById(R.id.picture_mark);
            if (item.getImagePath() == null) {//拍照项
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                mark.setVisibility(View.GONE);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(BitmapUtils.ratio(item.getImagePath(), thumbSize, thumbSize));
                mark.setVisibility(View.VISIBLE);
                mark.setActivated(item.isSelected());
                mark.setTag(item);
            }
            return convertView;
        }
    }
}
