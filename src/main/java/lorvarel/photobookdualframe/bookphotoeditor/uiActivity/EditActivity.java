/*
 * Runs a one-photo editing screen. The photo sits as a PhotoView in rlend under a frame image
 * (ivframe), and stickers and text are StickerView children of rlphoto. The bottom tool icons take
 * turns filling the shared rvselect list with frames, stickers, effects or colors. kindEdit holds
 * the current mode and decides what the toolbar action item and the Back key do.
 * dispatchTouchEvent hit-tests stickers before normal dispatch, to focus them, open text for
 * editing or recolor them. Saving captures rlphoto as a JPEG, registers it with the media store
 * and opens ShareActivity, while ads are rebuilt on every resume.
 */
package lorvarel.photobookdualframe.bookphotoeditor.uiActivity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lorvarel.photobookdualframe.bookphotoeditor.Adapters.ColorAdapter;
import lorvarel.photobookdualframe.bookphotoeditor.Adapters.ColorAdapter2;
import lorvarel.photobookdualframe.bookphotoeditor.Adapters.EffectAdapter;
import lorvarel.photobookdualframe.bookphotoeditor.Adapters.FontAdapter;
import lorvarel.photobookdualframe.bookphotoeditor.Adapters.GalleryAdapter;
import lorvarel.photobookdualframe.bookphotoeditor.Adapters.GalleryAdapter2;
import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapLoader;
import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapProcessing;
import lorvarel.photobookdualframe.bookphotoeditor.Model.DisplayUtil;
import lorvarel.photobookdualframe.bookphotoeditor.Model.PhotoView;
import lorvarel.photobookdualframe.bookphotoeditor.Model.StickerView;
import lorvarel.photobookdualframe.bookphotoeditor.Model.Util;
import lorvarel.photobookdualframe.bookphotoeditor.R;
import lorvarel.photobookdualframe.bookphotoeditor.TouchView.ComponentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Registers itself as the PhotoView listener in addImage, but its onModifyPhoto callback does
 * nothing.
 */
public class EditActivity extends BaseActivity implements PhotoView.OnPhotoListener {
    /**
     * Time of the first tap on a sticker's body. With firstTouch it forms the 300 ms double-tap
     * window in dispatchTouchEvent.
     */
    private long timetouch;
    private int widthScreen;
    private ImageView ivframe, icadjust, iceffect, icframe, icsnap, ictext, ivalign, ivcircle;
    /**
     * bmmain is the decoded source photo, and every effect is applied to it afresh so lookups
     * never stack. bmframe is the untouched frame bitmap from which the grayscale and blurred
     * versions are made.
     */
    private Bitmap bmmain, bmframe;
    private AutofitTextView afltext;
    private EditText edtext;
    /**
     * rvselect is the one list whose adapter each tool swaps in. rvtext is the font and color list
     * inside the text panel.
     */
    private RecyclerView rvselect, rvtext;
    private ColorAdapter2 colorAdapter2;
    private EffectAdapter effectAdapter;
    /**
     * rlphoto holds the stickers and text and is the view that gets saved. rlend holds the
     * PhotoView. While rltext is visible the screen is in text mode, and sticker touch handling
     * and list clicks are ignored.
     */
    private RelativeLayout rlphoto, rlend, rltext;
    private GalleryAdapter galleryAdapter;
    private GalleryAdapter2 galleryAdapter2;
    /**
     * listItem is overwritten by whichever asset folder was listed last, and the effect adapter
     * reads it later when the layout pass runs.
     */
    private String[] listItem, listfont;
    private LinearLayout llcontrol;
    LinearLayout adSpace;
    /**
     * Exposure and temperature are neutral at 6 and the other levels at 0. gpuEffect adds a filter
     * only for values away from neutral.
     */
    private int contrast = 0;
    private int exposure = 6;
    /**
     * Name of the current lookup effect. "thumb_effect_00001" means no effect, both here and in
     * addEffect and gpuEffect.
     */
    private String filter = "thumb_effect_00001";
    /**
     * checkTouch is set on ACTION_DOWN when the touch lands on a sticker or one of its handles,
     * and is read on ACTION_UP to decide whether to clear sticker focus.
     */
    private boolean firstTouch = false, checkTouch;
    private int highlight = 0, shadow = 0, sharpen = 0, temperature = 6;
    /**
     * Mode switch: 0 is main editing and 1 is text entry. Values 2 and 3 are also handled by the
     * menu and Back handlers, and 3 restores the adjustment snapshot on cancel.
     */
    private int kindEdit = 0;
    /**
     * Hex color strings shared by both color adapters. They reach Color.parseColor in
     * loadSampleText and in the sticker recolor listener.
     */
    private String[] listColor = {
            "#000000", "#515A5A", "#293462", "#a64942", "#fe5f55", "#8a00d4", "#d527b7", "#553c8b", "#5d13e7",
            "#454d66", "#58b368", "#2d132c", "#c72c41", "#ff502f", "#f9fd50", "#dbff3d",
            "#ffb4ac", "#AAB7B8", "#FFFFFF", "#873600", "#DC7633",
            "#9C640C", "#9A7D0A", "#0E6655", "#1D8348", "#52BE80", "#48C9B0",
            "#1A5276", "#2980B9", "#5DADE2", "#5B2C6F", "#A569BD", "#C39BD3", "#7B241C", "#C0392B", "#E74C3C", "#FA8072", "#F08080"
    };
    private MenuItem menuItemCrop;
    private TextView toolbarTitle;
    /**
     * The Done icon is shown while text is being edited and the Save icon in main mode. Both are
     * tinted once in onCreate and swapped on menuItemCrop.
     */
    private Drawable menuItemCropIconDone, menuItemCropIconSave;
    /**
     * colorsample, fontsample and textsample hold the style of the text panel's preview. They are
     * copied into a StickerView when text is committed, so the sticker can later be reopened with
     * the same style.
     */
    private String savePath,colorsample,fontsample,textsample;
    /**
     * mShowLoader picks which of the two menu items onPrepareOptionsMenu shows. It is true until
     * setupAppBar runs.
     */
    private boolean isNext,mShowLoader = true;
    /**
     * The pre* fields snapshot the adjustment levels. Confirming mode 3 copies the live values in,
     * and cancelling copies them back and reruns gpuEffect.
     */
    private int type = 0,precontrast = 0,preexposure=6,prehighlight = 0,preshadow = 0,presharpen = 0,pretemperature = 6,prevignette = 0,vignette = 0;
    private String mToolbarTitle;
    @ColorInt
    private int mToolbarColor,mToolbarWidgetColor;
    private int mToolBarHeight;
    AdView adView;
    /**
     * Replaced by a new instance on every loadAds call, so showInterstitial can only show an ad
     * requested since the latest resume.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        adSpace.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        loadAds();
    }

    @Override
    protected void onDestroy() {
        // The banner that the last onResume loaded goes with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        // Must run before the icon tinting below, because setupViews fills mToolbarWidgetColor and
        // also sets toolbarTitle, which every tool button uses.
        setupViews(intent);
        isNext = false;
        adSpace = findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);
        widthScreen = DisplayUtil.getDisplayWidthPixels(this);
        // Treats the path of the intent's data URI as a file path and decodes it with a 1440 by
        // 1440 request. The intent must carry data or this line throws.
        bmmain = BitmapLoader.load(this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());

        menuItemCropIconDone = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        menuItemCropIconDone.mutate();
        menuItemCropIconDone.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        menuItemCropIconSave = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        menuItemCropIconSave.mutate();
        menuItemCropIconSave.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        // Makes the photo area a square as wide as the screen below the toolbar. Portrait photos
        // get an extra 10 dp top margin.
        RelativeLayout rlback = findViewById(R.id.rlback);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(widthScreen, widthScreen);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        if(bmmain.getHeight() > bmmain.getWidth())
        {
            params.setMargins(0,DisplayUtil.dip2px(this,10.0F),0,0);
        }
        rlback.setLayoutParams(params);

        rlphoto = findViewById(R.id.rlphoto);
        rlend = findViewById(R.id.rlend);
        rvselect = findViewById(R.id.rvselect);
        ivframe = findViewById(R.id.ivframe);
        // Starts the frame tint cycle at its untinted state. A String is used here while addFrame
        // stores an Integer, which is why changeBackgroundColor compares through toString.
        ivframe.setTag("0");
        rvselect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The default frame path has no "thumb_" part and no "jpg" text, so addFrame's
        // replacements leave it unchanged.
        addFrame("frames/frame_00001.png");
        // Uses the full decoded photo. addImage works on a scaled copy for display, while bmmain
        // stays full size for effects.
        addImage(bmmain);
        icframe = findViewById(R.id.icframe);
        icframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.frames));
                loadFrame();
            }
        });

        icadjust = findViewById(R.id.icadjust);
        icadjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.changecolor));
                changeBackgroundColor();
            }
        });

        iceffect = findViewById(R.id.iceffect);
        iceffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the adjustment sub-mode marker before the effect list is shown.
                type = 0;
                toolbarTitle.setText(getResources().getString(R.string.effects));
                loadEffect();
            }
        });
        icsnap = findViewById(R.id.icsnap);
        icsnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.stickers));
                loadSnap();
            }
        });
        ictext = findViewById(R.id.ictext);
        ictext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters text mode with a fresh preview. Alignment goes back to tag 1 (centered)
                // and shadow to tag 0 (off), and the tool buttons are disabled until the mode
                // ends.
                kindEdit = 1;
                toolbarTitle.setText(getResources().getString(R.string.addtext));
                rltext.setVisibility(View.VISIBLE);
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();

                afltext.setText("");
                edtext.setText("");
                ivalign.setTag(1);
                ivalign.setImageResource(R.drawable.iccentertextalignment);
                ivcircle.setTag(0);
                ivcircle.setImageResource(R.drawable.iccircle);
                afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                clickable(false);
                // Sets white and the main font. The empty text argument leaves textsample
                // unchanged, but the commit path rereads the preview text, so the stale value is
                // not used.
                loadSampleText("#ffffff",Util.FONT_MAIN,"");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext,InputMethodManager.SHOW_IMPLICIT);
                // menuItemCrop is assigned only in onCreateOptionsMenu, so this assumes the
                // options menu has already been created.
                menuItemCrop.setIcon(menuItemCropIconDone);
            }
        });

        rltext = findViewById(R.id.rltext);
        rvtext = findViewById(R.id.rvtext);
        afltext = findViewById(R.id.afltext);
        edtext = findViewById(R.id.edtext);
        ImageView ivchangetext = findViewById(R.id.ivchangetext);

        // Switches the text panel from a list back to the input field and raises the keyboard.
        ivchangetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext,InputMethodManager.SHOW_IMPLICIT);
            }
        });

        edtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        edtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors each edit into the AutofitTextView preview. The preview, not the
                // EditText, is what gets rasterized into the sticker.
                afltext.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ImageView ivchangefont = findViewById(R.id.ivchangefont);
        ivchangefont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                // A new horizontal layout manager is attached each time the list is reused for
                // fonts or colors.
                rvtext.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFont();
            }
        });
        ImageView ivchangecolor = findViewById(R.id.ivchangecolor);
        ivchangecolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                rvtext.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter colorAdapter = new ColorAdapter(listColor, EditActivity.this);
                rvtext.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickListener(new ColorAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, String str) {
                        // Passes only a color, so the font and text of the preview stay as they
                        // are.
                        loadSampleText(str, "", "");
                    }
                });
            }
        });

        ivalign = findViewById(R.id.ivalign);
        ivalign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlignText();
            }
        });
        ivcircle = findViewById(R.id.ivcircle);
        ivcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCircleText();
            }
        });
        llcontrol = findViewById(R.id.llcontrol);

        // Opens the screen with the frame list in rvselect.
        loadFrame();
    }
    private void loadAds()
    {
        // Builds a new smart-size banner in adSpace and a new interstitial on every resume.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Util.admobBanner);
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adSpace.addView(adView);
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Util.admobInt);
        // Requests an interstitial only if this instance is neither loading nor already loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequestInterstitial);
        }
    }
    private void showInterstitial() {

        // Does nothing unless an interstitial has finished loading. Callers finish or move on
        // whether or not an ad appears.
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            interstitialAd.show();

        }

    }
    /**
     * Cycles the alignment tag 1 → 2 → 3 → 1, meaning centered, then left, then right. For
     * example, tag 1 becomes left-aligned with tag 2. A tag outside 1 to 3 matches no branch and
     * nothing changes.
     */
    private void setAlignText() {
        if (ivalign.getTag().equals(1)) {
            afltext.setGravity(Gravity.LEFT);
            ivalign.setImageResource(R.drawable.icalignleft);
            ivalign.setTag(2);
        } else if (ivalign.getTag().equals(2)) {
            afltext.setGravity(Gravity.RIGHT);
            ivalign.setImageResource(R.drawable.icalignright);
            ivalign.setTag(3);
        } else if (ivalign.getTag().equals(3)) {
            afltext.setGravity(Gravity.CENTER);
            ivalign.setImageResource(R.drawable.iccentertextalignment);
            ivalign.setTag(1);
        }
    }

    private void setCircleText() {
        // Toggles the shadow tag between 0 (no shadow) and 1 (white shadow). The tag is later
        // stored on the sticker through setCircle.
        if (ivcircle.getTag().equals(0)) {
            ivcircle.setImageResource(R.drawable.iccirclepressed);
            ivcircle.setTag(1);
            // Shadow radius is 1.6 with a 4 px offset in x and y.
            afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);

        } else if (ivcircle.getTag().equals(1)) {
            ivcircle.setTag(0);
            ivcircle.setImageResource(R.drawable.iccircle);
            afltext.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    private void setClick() {
        // Taps are ignored while the text panel is open. Items are asset paths, so frame
        // thumbnails go to addFrame and entries containing "text_" become touch-enabled stickers.
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                if (rltext.getVisibility() != View.GONE)
                    return;
                if (item.contains("thumb_frame_")) {
                    Log.e("frameIDclick",item);
                    addFrame(item);
                } else if (item.contains("text_")) {
                    addSticker(item, true);
                }
            }
        });
    }
    private void setClick2() {
        galleryAdapter2.setOnItemClickListener(new GalleryAdapter2.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                // Any item that is not a frame thumbnail becomes a sticker through addSticker2.
                if (rltext.getVisibility() != View.GONE)
                    return;
                if (item.contains("thumb_frame_")) {
                    addFrame(item);
                } else {
                    addSticker2(item);
                    Log.e("sticker", "yes");
                }
            }
        });
    }
    private void effectClick() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                if (rltext.getVisibility() != View.GONE)
                    return;
                if (item.contains("thumb_effect_")) {
                    // Stores the choice before applying it, so gpuEffect also sees the current
                    // lookup.
                    filter = item;
                    addEffect(filter);
                }
            }
        });
    }

    private void addEffect(String add) {

        // The first effect restores the plain photo. Any other thumbnail is mapped to its lookup
        // image by removing "thumb_" and swapping "jpg" for "png": for example,
        // effects/thumb_effect_00002.jpg loads effects/effect_00002.png at up to 512 by 512.
        if (add.contains("effect_00001")) {
            applyEffect(null);
        } else {
            applyEffect(BitmapLoader.loadFromAsset(this, new int[]{512, 512}, add.replace("thumb_", "").replace("jpg", "png")));
        }

    }

    private void applyEffect(Bitmap bmp) {
        // Updates every PhotoView in rlend, always starting from bmmain, so choosing a second
        // effect replaces the first instead of layering over it. A failure on one child is logged
        // and the loop moves on to the next.
        for (int i = 0; i < rlend.getChildCount(); i++) {
            try {
                if (rlend.getChildAt(i) instanceof PhotoView) {
                    if (bmp != null)
                        ((PhotoView) rlend.getChildAt(i)).setImage(BitmapProcessing.LookupImage(this, bmmain, bmp));
                    else
                        ((PhotoView) rlend.getChildAt(i)).setImage(bmmain);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /*menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the loader item's icon and starts its animation, then keeps the action item in
        // menuItemCrop for the text and Back handlers.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem loaderMenuItem = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoadingIcon = loaderMenuItem.getIcon();
        if (menuItemLoadingIcon != null) {
            try {
                menuItemLoadingIcon.mutate();
                menuItemLoadingIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                loaderMenuItem.setIcon(menuItemLoadingIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) loaderMenuItem.getIcon()).start();
        }
        menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setIcon(menuItemCropIconSave);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows either the action item or the loader, never both, depending on mShowLoader.
        menu.findItem(R.id.menu_crop).setVisible(!mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action item and the toolbar's navigation cross according to the current
        // mode.
        if(kindEdit == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                // In main mode the action item saves, and the cross leaves the screen after
                // offering an interstitial.
                isNext = true;
                clickSave();
            }
            else if (item.getItemId() == android.R.id.home)
            {
                isNext = false;
                showInterstitial();
                finish();
            }
        }
        else if(kindEdit == 1)
        {
            if (item.getItemId() == R.id.menu_crop) {
                // Commits text. Empty preview text adds nothing, but the code below still leaves
                // text mode.
                textsample = afltext.getText().toString();
                if(!textsample.equals("")) {
                    // Renders the preview view through its drawing cache and takes a bitmap from
                    // it before the cache is turned off again.
                    afltext.setDrawingCacheEnabled(true);
                    afltext.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap bitmap = Bitmap.createBitmap(afltext.getDrawingCache());
                    afltext.setDrawingCacheEnabled(false);
                    boolean newtext = false;
                    // If a sticker was opened for editing, the first one found in edit state gets
                    // the new text, style, alignment, shadow and image, and its edit flag is
                    // cleared. If none is found, addText creates a new sticker.
                    for (int i = 0; i < rlphoto.getChildCount(); i++) {
                        try {
                            if (rlphoto.getChildAt(i) instanceof StickerView) {
                                if(((StickerView) rlphoto.getChildAt(i)).isEdit())
                                {
                                    newtext = true;
                                    ((StickerView) rlphoto.getChildAt(i)).setEdit(false);
                                    ((StickerView) rlphoto.getChildAt(i)).setText(textsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setColor(colorsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setFont(fontsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setAlign((int)ivalign.getTag());
                                    ((StickerView) rlphoto.getChildAt(i)).setCircle((int)ivcircle.getTag());
                                    ((StickerView) rlphoto.getChildAt(i)).setWaterMark(bitmap,false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    if(!newtext) {
                        addText(bitmap);
                    }
                }
            } else if (item.getItemId() == android.R.id.home)
            {
                // The cross discards the edit and only clears the edit flags of all stickers.
                resetEditSticker();
            }
            // Every exit from text mode hides the keyboard and the panel, returns to mode 0 and
            // re-enables the tool buttons.
            closeKeyboard();
            rltext.setVisibility(View.GONE);
            kindEdit = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
            Log.e("textDone","yes");
        }
        else if(kindEdit == 2)
        {
            kindEdit = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
        }
        else if(kindEdit == 3)
        {
            // Confirming keeps the current adjustment levels as the new snapshot. Any other item
            // restores the snapshot and rebuilds the filters with gpuEffect.
            if(item.getItemId() == R.id.menu_crop)
            {
                preexposure = exposure;
                precontrast = contrast;
                prehighlight = highlight;
                preshadow = shadow;
                presharpen = sharpen;
                pretemperature = temperature;
                prevignette = vignette;
            }
            else {
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();
            }
            llcontrol.setVisibility(View.VISIBLE);
            rvselect.setVisibility(View.VISIBLE);
            kindEdit = 0;
            type = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
        }
        // Whatever the mode was, the action item goes back to the Save icon before the default
        // handling runs.
        menuItemCrop.setIcon(menuItemCropIconSave);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same mode rules as the toolbar. In modes 1 to 3 it returns without
        // calling super, so the default back handling does not finish the screen.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if(kindEdit == 0) {
                isNext = false;
                showInterstitial();
                finish();
            }
            else if(kindEdit == 1)
            {
                // Back in text mode acts as cancel: the edit is discarded and no sticker is
                // changed.
                resetEditSticker();
                kindEdit = 0;
                rltext.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);
                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            }
            else if(kindEdit == 2)
            {
                kindEdit = 0;
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);

                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            }
            else if(kindEdit == 3)
            {
                // Back in adjustment mode restores the snapshot, as the cancel path of
                // onOptionsItemSelected does.
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();
                kindEdit = 0;
                type = 0;
                llcontrol.setVisibility(View.VISIBLE);
                rvselect.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);

                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupViews(Intent intent) {
        // Reads the toolbar colors and title from intent extras, using resource defaults when the
        // extras are missing. A null or empty title falls back to the edit-photo string.
        mToolBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
        mToolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        mToolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));

        String title = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        mToolbarTitle = !TextUtils.isEmpty(title) ? title : getResources().getString(R.string.editphoto);
        setupAppBar();
    }

    private void setupAppBar() {
        // Uses a custom title TextView in the toolbar and hides the built-in title. The tinted
        // cross becomes the navigation icon, whose presses arrive as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(mToolbarColor);
        toolbar.setTitleTextColor(mToolbarWidgetColor);

        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(mToolbarWidgetColor);
        toolbarTitle.setText(mToolbarTitle);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), Util.FONT_MAIN));
        this.toolbarTitle = toolbarTitle;

        final Drawable toolbarCancelIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        toolbarCancelIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(toolbarCancelIcon);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Clearing the flag here makes onPrepareOptionsMenu show the action item instead of the
        // loader.
        mShowLoader = false;
    }

    private void clickSave() {
        // Without write permission it asks with request code 102. onRequestPermissionsResult calls
        // this method again when permission is granted, and a denial just ends there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            new saveAndGo().execute();
        }
    }

    /**
     * Captures rlphoto as a bitmap from its drawing cache and writes it as a quality-100 JPEG into
     * the album folder. Returns the full file path, or an empty string if writing failed, which
     * the caller treats as an error.
     */
    private String savePhoto() {
        String str = "";
        rlphoto.setDrawingCacheEnabled(true);
        rlphoto.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = rlphoto.getDrawingCache();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        // The file name is an eight-digit date, then the millisecond clock, then ".jpg", so two
        // saves within the same day still get distinct names.
        String sdate = formatter.format(now) + System.currentTimeMillis() + ".jpg";
        File f1 = new File(pathtoSave());
        // Creates the album folder on the first save.
        if (!f1.exists()) {
            f1.mkdirs();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File f = new File(f1.getAbsolutePath() + File.separator + sdate);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
                fo.flush();
            } finally {
                fo.close();
            }
            str = f1.getAbsolutePath() + File.separator + sdate;
            try {
                // A failure to register the file with the media store is only logged, because the
                // file is already written and its path is still returned.
                addImageGallery(str);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            rlphoto.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Log.i("Photos to Collage", e.getMessage());
        } catch (Throwable e) {
            rlphoto.setDrawingCacheEnabled(false);
        }
        return str;
    }

    private void addImageGallery(String file) {
        // Inserts a media store row pointing at the file path, so gallery apps can list the new
        // JPEG.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private String pathtoSave() {
        String sdcard = "";
        // Uses the app's internal files folder when external storage is not mounted, and otherwise
        // the album folder at the root of external storage.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcard = this.getFilesDir() + File.separator + Util.ALBUM;
        } else {
            try {
                sdcard = Environment.getExternalStorageDirectory() + File.separator + Util.ALBUM;
            } catch (Exception e) {
                sdcard = Environment.getExternalStorageDirectory() + File.separator + Util.ALBUM;
            }
        }
        return sdcard;
    }

    /**
     * Runs the save in onPostExecute on the main thread after an empty background step.
     * mShowLoader is raised around it.
     */
    class saveAndGo extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mShowLoader = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            savePath = savePhoto();
            mShowLoader = false;
            // An empty path means savePhoto failed, so the user sees a toast. Otherwise
            // ShareActivity gets the saved path as its data URI.
            if (savePath.equals("")) {
                Toast.makeText(EditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent().setClass(EditActivity.this, ShareActivity.class);
                intent.setData(Uri.parse(savePath));
                startActivity(intent);
                showInterstitial();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 102 is the code clickSave uses, so a grant there retries the save.
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    clickSave();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds a full-size StickerView over the image area, then loads the asset (with "thumb_"
     * removed) at up to 720 pixels. The longer side is scaled to half the screen width: on a 1080
     * px screen, a 720 by 360 image becomes 540 by 270.
     */
    private void addSticker(String add, boolean isTouch) {
        Bitmap temp;
        StickerView sk = new StickerView(this, isTouch);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(sk, rlp);
        temp = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, add.replace("thumb_", ""));
        if (temp.getWidth() >= temp.getHeight()) {
            temp = BitmapProcessing.resizeBitmap(temp, widthScreen / 2, (widthScreen / 2) * temp.getHeight() / temp.getWidth());
        } else {
            temp = BitmapProcessing.resizeBitmap(temp, (widthScreen / 2) * temp.getWidth() / temp.getHeight(), widthScreen / 2);
        }
        // Tags the sticker with its asset path. Sticker views from this method and addSticker2 use
        // the path as tag, and text stickers use "text".
        sk.setWaterMark(temp, true);
        sk.setTag(add);
    }

    /**
     * Same placement and half-width scaling as addSticker, but the asset is loaded at up to 512
     * pixels and the view is built with false for its touch argument.
     */
    private void addSticker2(String add) {
        Bitmap temp;
        StickerView sk = new StickerView(this, false);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(sk, rlp);
        temp = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, add.replace("thumb_", ""));
        if (temp.getWidth() >= temp.getHeight()) {
            temp = BitmapProcessing.resizeBitmap(temp, widthScreen / 2, (widthScreen / 2) * temp.getHeight() / temp.getWidth());
        } else {
            temp = BitmapProcessing.resizeBitmap(temp, (widthScreen / 2) * temp.getWidth() / temp.getHeight(), widthScreen / 2);
        }
        sk.setWaterMark(temp, true);
        sk.setTag(add);
    }

    private void addFrame(String add) {
        // The "frame_00000" entry removes the frame. It clears bmframe, so the color tool has no
        // frame to bring back, and leaves the tag unchanged.
        if (add.contains("frame_00000")) {
            ivframe.setImageBitmap(null);
            bmframe = null;
        } else {

            // Loads the full frame at up to 1440 pixels from the thumbnail name. The tag goes back
            // to 0 so the tint cycle restarts from the untinted frame.
            bmframe = BitmapLoader.loadFromAsset(this, new int[]{1440, 1440}, add.replace("thumb_", "").replace("jpg", "png"));
            Log.e("frameID",add.replace("thumb_", "").replace("jpg", "png"));
            ivframe.setImageBitmap(bmframe);
            ivframe.setTag(0);
        }
    }

    /**
     * Wraps the rasterized preview in a new StickerView and stores the text, color, font,
     * alignment and shadow on it, so a later double tap can reopen it in the editor.
     */
    private void addText(Bitmap bitmap) {
        StickerView sk = new StickerView(this, true);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(sk, rlp);
        sk.setWaterMark(bitmap, true);
        sk.setTag("text");
        sk.setColor(colorsample);
        sk.setFont(fontsample);
        sk.setText(textsample);
        sk.setAlign((int)ivalign.getTag());
        sk.setCircle((int)ivcircle.getTag());
    }

    /**
     * Clears focus on every sticker. The handle tests in dispatchTouchEvent act only on the
     * focused sticker, so afterwards only a body tap can select one.
     */
    private void resetStickersFocus() {
        for (int i = 0; i < rlphoto.getChildCount(); i++) {
            try {
                if (rlphoto.getChildAt(i) instanceof StickerView) {
                    rlphoto.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Clears the edit flag on all stickers, so no sticker is taken as the target of the next text
     * commit.
     */
    private void resetEditSticker() {
        for (int i = 0; i < rlphoto.getChildCount(); i++) {
            try {
                if (rlphoto.getChildAt(i) instanceof StickerView) {
                    ((StickerView) rlphoto.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs only when the text panel is hidden. Whatever the hit test finds, the event is still
        // passed to super at the end.
        if (rltext.getVisibility() == View.GONE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                checkTouch = false;
                // Converts the touch into rlphoto coordinates, since the sticker hit tests use
                // that space.
                int x = (int) event.getX() - Util.getRelativeLeft(rlphoto);
                int y = (int) event.getY() - Util.getRelativeTop(rlphoto);
                // Scans children from the last one down, so the sticker drawn on top wins when
                // stickers overlap. A hit on the delete, resize or flip handle of the focused
                // sticker only marks the touch as used.
                for (int i = rlphoto.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (rlphoto.getChildAt(i) instanceof StickerView) {
                            final StickerView sticker = (StickerView) rlphoto.getChildAt(i);
                            if (sticker.isInDelete(x, y) && sticker.isFocusable()) {
                                checkTouch = true;
                                break;
                            }
                            if (sticker.isInController(x, y) && sticker.isFocusable()) {
                                checkTouch = true;
                                break;
                            }
                            if (sticker.isInEdit(x, y) && sticker.isFocusable()) {
                                checkTouch = true;
                                // An edit handle on a sticker without text shows a color palette
                                // in rvselect. Picking a color recolors the first focused sticker
                                // whose isDrawedit is true.
                                if(sticker.getText().equals("")) {
                                    // Gives the palette the list's current height, so the swatches
                                    // fit the strip.
                                    colorAdapter2 = new ColorAdapter2(listColor, this, rvselect.getHeight());
                                    rvselect.setAdapter(colorAdapter2);
                                    colorAdapter2.setOnItemClickListener(new ColorAdapter2.OnRecyclerViewItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, String item) {
                                            for (int i = 0; i < rlphoto.getChildCount(); i++) {
                                                try {
                                                    if (rlphoto.getChildAt(i) instanceof StickerView) {
                                                        if (((StickerView) rlphoto.getChildAt(i)).isFocusable() && ((StickerView) rlphoto.getChildAt(i)).isDrawedit()) {
                                                            ((StickerView) rlphoto.getChildAt(i)).changeColor(Color.parseColor(item));
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                                else{
                                    // An edit handle on a text sticker opens the text panel in
                                    // mode 1 with that sticker flagged for editing, so the commit
                                    // updates it in place.
                                    toolbarTitle.setText(getResources().getString(R.string.edittext));
                                    kindEdit = 1;
                                    sticker.setEdit(true);
                                    menuItemCrop.setIcon(menuItemCropIconDone);
                                    rltext.setVisibility(View.VISIBLE);
                                    rvtext.setVisibility(View.GONE);
                                    edtext.setVisibility(View.VISIBLE);
                                    // Restores the sticker's alignment with the same mapping
                                    // setAlignText uses: 1 is centered, 2 is left, 3 is right.
                                    ivalign.setTag(sticker.getAlign());
                                    edtext.requestFocus();
                                    if (ivalign.getTag().equals(1)) {
                                        afltext.setGravity(Gravity.CENTER);
                                        ivalign.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (ivalign.getTag().equals(2)) {
                                        afltext.setGravity(Gravity.LEFT);
                                        ivalign.setImageResource(R.drawable.icalignleft);
                                    } else if (ivalign.getTag().equals(3)) {
                                        afltext.setGravity(Gravity.RIGHT);
                                        ivalign.setImageResource(R.drawable.icalignright);
                                    }
                                    // Restores the shadow state: 0 means none and 1 means the
                                    // white shadow.
                                    ivcircle.setTag(sticker.getCircle());
                                    if (ivcircle.getTag().equals(0)) {
                                        ivcircle.setImageResource(R.drawable.iccircle);
                                        afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                    } else if (ivcircle.getTag().equals(1)) {
                                        ivcircle.setImageResource(R.drawable.iccirclepressed);
                                        afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                    }

                                    // Loads the sticker's color, font and text into the preview
                                    // and the input field.
                                    loadSampleText(sticker.getColor(),sticker.getFont(),sticker.getText());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(edtext,InputMethodManager.SHOW_IMPLICIT);

                                }
                                // Ends the scan, so a sticker beneath the handle is not selected
                                // in place of the one being tinted or edited.
                                break;
                            }
                            if (sticker.isInFlip(x, y) && sticker.isFocusable()) {
                                checkTouch = true;
                                break;
                            }
                            // A tap on a sticker's body focuses it and raises it above the others.
                            // Two taps within 300 ms on a text sticker open it for editing: taps
                            // at 0 and 250 ms open the editor, while a second tap at 400 ms just
                            // restarts the timing.
                            if (sticker.getContentRect().contains(x, y)) {
                                checkTouch = true;
                                if (!sticker.isFocusable()) {
                                    resetStickersFocus();
                                    sticker.setFocusable(true);
                                    sticker.bringToFront();
                                }
                                // firstTouch is one shared flag, so a quick tap on one sticker
                                // followed by one on another also counts as a double tap on the
                                // second.
                                if (firstTouch && (System.currentTimeMillis() - timetouch) <= 300) {
                                    firstTouch = false;
                                    if (!sticker.getText().equals("")) {
                                        toolbarTitle.setText(getResources().getString(R.string.edittext));
                                        kindEdit = 1;
                                        sticker.setEdit(true);
                                        menuItemCrop.setIcon(menuItemCropIconDone);
                                        rltext.setVisibility(View.VISIBLE);
                                        rvtext.setVisibility(View.GONE);
                                        edtext.setVisibility(View.VISIBLE);
                                        ivalign.setTag(sticker.getAlign());
                                        edtext.requestFocus();
                                        if (ivalign.getTag().equals(1)) {
                                            afltext.setGravity(Gravity.CENTER);
                                            ivalign.setImageResource(R.drawable.iccentertextalignment);
                                        } else if (ivalign.getTag().equals(2)) {
                                            afltext.setGravity(Gravity.LEFT);
                                            ivalign.setImageResource(R.drawable.icalignleft);
                                        } else if (ivalign.getTag().equals(3)) {
                                            afltext.setGravity(Gravity.RIGHT);
                                            ivalign.setImageResource(R.drawable.icalignright);
                                        }
                                        ivcircle.setTag(sticker.getCircle());
                                        if (ivcircle.getTag().equals(0)) {
                                            ivcircle.setImageResource(R.drawable.iccircle);
                                            afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                        } else if (ivcircle.getTag().equals(1)) {
                                            ivcircle.setImageResource(R.drawable.iccirclepressed);
                                            afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                        }
                                        loadSampleText(sticker.getColor(),sticker.getFont(),sticker.getText());
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(edtext,InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } else {
                                    firstTouch = true;
                                    timetouch = System.currentTimeMillis();
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The palette strip across the screen at rvselect's position. While the palette is
                // showing, releasing inside this strip keeps the sticker focused so a color can be
                // picked.
                Rect rect = new Rect(0, rvselect.getTop(), widthScreen, rvselect.getTop() + rvselect.getHeight());
                // A touch that hit no sticker clears sticker focus when it is released.
                if (!checkTouch) {
                    if(rvselect.getAdapter() != colorAdapter2)
                    {
                        resetStickersFocus();
                    }
                    else
                    {
                        if(!rect.contains((int) event.getX(), (int) event.getY())) {
                            resetStickersFocus();
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void loadFrame() {
        try {
            // Lists the frame assets and keeps only thumbnails, prefixed with their folder. A new
            // adapter and click listener replace those in rvselect.
            listItem = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem != null) {
            List<String> items = new ArrayList<>();
            for (String str : listItem) {
                if (str.contains("thumb_")) {
                    items.add("frames/" + str);
                }
            }
            listItem = items.toArray(new String[items.size()]);
            galleryAdapter = new GalleryAdapter(listItem, this);
            rvselect.setAdapter(galleryAdapter);
            setClick();
        }
    }

    private void loadSnap() {
        try {
            // Keeps every file in the stickers folder, without the thumbnail filter, and adds the
            // folder prefix.
            listItem = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem != null) {
            List<String> items = new ArrayList<>();
            for (String str : listItem) {
                items.add("stickers/" + str);
            }
            listItem = items.toArray(new String[items.size()]);
            galleryAdapter2 = new GalleryAdapter2(listItem, this);
            rvselect.setAdapter(galleryAdapter2);
            setClick2();
        }
    }

    private void loadEffect() {
        try {
            listItem = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem != null) {
            List<String> items = new ArrayList<>();
            for (String str : listItem) {
                if (str.contains("thumb_")) {
                    items.add("effects/" + str);
                }
            }
            listItem = items.toArray(new String[items.size()]);
            // Builds the effect adapter after the next layout pass so that rvselect's height is
            // known. The listener removes itself so this runs only once, using the API name that
            // matches the platform level.
            rvselect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rvselect.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rvselect.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    effectAdapter = new EffectAdapter(listItem, EditActivity.this, rvselect.getHeight());
                    rvselect.setAdapter(effectAdapter);
                    effectClick();
                }
            });
        }
    }

    private void loadFont() {
        try {
            // Prefixes every file in the fonts folder in place. A selection passes only the font
            // path, so color and text stay as they are.
            listfont = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listfont != null) {
            for (int i = 0; i < listfont.length; i++) {
                listfont[i] = "fonts/" + listfont[i];
            }
            FontAdapter fontadapter = new FontAdapter(listfont, this);
            rvtext.setAdapter(fontadapter);
            fontadapter.setOnItemClickListener(new FontAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, String str) {
                    loadSampleText("", str, "");
                }
            });
        }
    }

    /**
     * An empty argument means "keep the current value", which lets callers change only one of
     * text, color and font. The color must be a string Color.parseColor accepts, or it throws.
     */
    private void loadSampleText(String c, String f, String t) {
        if (!t.equals("")) {
            afltext.setText(t);
            edtext.setText(t);
            textsample = t;
        }
        if (!c.equals("")) {
            afltext.setTextColor(Color.parseColor(c));
            colorsample = c;
        }
        if (!f.equals("")) {
            afltext.setTypeface(Typeface.createFromAsset(getAssets(), f));
            fontsample = f;
        }
    }

    private void closeKeyboard() {
        // Hides the keyboard using the focused view's window token, and does nothing when no view
        // has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Turns the tool buttons and the photo area on or off together. Text mode disables them until
     * it ends.
     */
    private void clickable(boolean flag) {
        icframe.setClickable(flag);
        iceffect.setClickable(flag);
        icsnap.setClickable(flag);
        ictext.setClickable(flag);
        icadjust.setClickable(flag);
        rlphoto.setClickable(flag);
    }

    /**
     * Turns the adjustment levels into a GPU filter group. Each filter is added only if its level
     * is off neutral, and flag records whether any was added. Any exception is swallowed.
     */
    private void gpuEffect() {
        try {
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            boolean flag = false;
            if (exposure != 6) {
                flag = true;
                // Exposure becomes gamma 2 − (1 + 0.1·(exposure − 6)). For example, exposure 8
                // gives 1.2 and then gamma 0.8, while exposure 4 gives gamma 1.2.
                float exposurecoff = 1.0f + 0.1f * (exposure - 6);
                float exposurecoff2 = 2.0f - exposurecoff;
                GPUImageGammaFilter exposurefilter = new GPUImageGammaFilter();
                exposurefilter.setGamma(exposurecoff2);
                group.addFilter(exposurefilter);
            }
            if (contrast != 0) {
                flag = true;
                // Contrast 3 gives a factor of 1.3 and −2 gives 0.8. Sharpen 5 gives a sharpness
                // of 0.5.
                float contrastcoff = 1.0f + 0.1f * contrast;
                GPUImageContrastFilter contrastfilter = new GPUImageContrastFilter();
                contrastfilter.setContrast(contrastcoff);
                group.addFilter(contrastfilter);
            }
            if (sharpen != 0) {
                flag = true;
                float sharpencoff = 0.1f * sharpen;
                GPUImageSharpenFilter sharpenfilter = new GPUImageSharpenFilter();
                sharpenfilter.setSharpness(sharpencoff);
                group.addFilter(sharpenfilter);
            }
            if (highlight != 0 || shadow != 0) {
                flag = true;
                // Each step moves shadows up by 0.08 and highlights down from 1 by 0.08. For
                // example, highlight 5 gives highlights 0.6 and shadow 5 gives shadows 0.4.
                float shadowcoff = 0.08f * shadow;
                float highlightcoff = 1.0f - 0.08f * highlight;
                GPUImageHighlightShadowFilter shadowfilter = new GPUImageHighlightShadowFilter();
                shadowfilter.setHighlights(highlightcoff);
                shadowfilter.setShadows(shadowcoff);
                group.addFilter(shadowfilter);
            }
            if (temperature != 6) {
                flag = true;
                // Warmer steps are 400 K and cooler steps 200 K around 5000 K. For example,
                // temperature 8 gives 5800 and temperature 4 gives 4600.
                int temptoadd = 200;
                if (temperature >= 6) {
                    temptoadd = 400;
                }
                float tempcoff = 5000.0f + (temperature - 6) * temptoadd;
                GPUImageWhiteBalanceFilter temperaturefilter = new GPUImageWhiteBalanceFilter();
                temperaturefilter.setTemperature(tempcoff);
                group.addFilter(temperaturefilter);
            }
            if (vignette != 0) {
                flag = true;
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                float[] vignetteColor = new float[]{0.0f, 0.0f, 0.0f};
                // A black vignette centered on the image, starting at 0.3. Its end moves in as the
                // level rises: vignette 20 gives an end of 0.8.
                GPUImageVignetteFilter vignettefilter = new GPUImageVignetteFilter(centerPoint, vignetteColor, 0.3f, 1.0f - 0.01f * vignette);
                group.addFilter(vignettefilter);
            }
            if (!filter.contains("thumb_effect_00001")) {
                flag = true;
                GPUImageLookupFilter lookupfilter = new GPUImageLookupFilter();
                // Adds the current lookup image, using the same name mapping as addEffect, unless
                // the no-effect entry is selected.
                lookupfilter.setBitmap(BitmapLoader.loadFromAsset(this, new int[]{512, 512}, filter.replace("thumb_", "").replace("jpg", "png")));
                group.addFilter(lookupfilter);
            }
        } catch (Exception e) {
        }
    }


    private void addImage(Bitmap bmp) {
        // Scales the longer side to three fifths of the screen width and places the view one fifth
        // in from the top and left, which centers it in the square area. On a 1080 px screen the
        // longer side becomes 648 px, at offset 216.
        if (bmp.getWidth() >= bmp.getHeight()) {
            bmp = BitmapProcessing.resizeBitmap(bmp, 3 * widthScreen / 5, (3 * widthScreen / 5) * bmp.getHeight() / bmp.getWidth());
        } else {
            bmp = BitmapProcessing.resizeBitmap(bmp, (3 * widthScreen / 5) * bmp.getWidth() / bmp.getHeight(), 3 * widthScreen / 5);
        }
        // The factory result is cast to PhotoView, and this activity is registered for its
        // callbacks before the image is set.
        PhotoView sc = (PhotoView) ComponentFactory.create(0, this);
        sc.setListener(this);
        sc.setImage(bmp);
        sc.setLayoutParams(new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));
        sc.setXY(widthScreen / 5, widthScreen / 5);
        rlend.addView(sc);
        // Tagged "isimage", the tag used for the photo view.
        sc.setTag("isimage");

    }

    @Override
    public void onModifyPhoto(PhotoView photoView) {

    }

    /**
     * Cycles the frame look 0 → grayscale (1) → blur with radius 5 (2) → original (0). Each step
     * is derived from bmframe, so effects never compound, and nothing happens when there is no
     * frame. Comparing through toString accepts both the String "0" set in onCreate and the
     * Integer tags.
     */
    private void changeBackgroundColor() {
        if (bmframe == null) {
            return;
        }
        if (ivframe.getTag().toString().equals("0")) {
            ivframe.setImageBitmap(BitmapProcessing.grayscale(bmframe));
            ivframe.setTag(1);
        } else if (ivframe.getTag().toString().equals("1")) {
            ivframe.setImageBitmap(NativeStackBlur.process(bmframe, 5));
            ivframe.setTag(2);
        } else {
            ivframe.setImageBitmap(bmframe);
            ivframe.setTag(0);
        }
    }

}
