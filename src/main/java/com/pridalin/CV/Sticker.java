/*
 * Binds a list of strings to grid rows, and one subject string fixed at construction picks both
 * how each ViewHolder is set up and which branch of onBindViewHolder reads each entry. An entry
 * can be read as a drawable name, a file path, a URL, a name built into a remote path, or a key
 * for per-contact preferences. Most branches load bitmaps with Glide through the single
 * requestOptions instance, whose size override, crop and placeholders are changed in place and
 * carry over to later binds. The ViewHolder constructor writes screenWidth, which the
 * photosuggestion bind reads. checkBoxs and getChecks keep the set of checked paths that the image
 * branch uses to restore each checkbox.
 */
package com.pridalin.CV;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.R;

import java.io.File;
import java.util.ArrayList;

public class Sticker extends RecyclerView.Adapter<Sticker.ViewHolder> {

    /**
     * The caller's list is stored without copying, so addViews, removeViews and outside changes to
     * that list all change what the adapter shows.
     */
    private final ArrayList<String> mobileValues;
    private Context context;
    private String subject;
    /**
     * Shared by every bind; each override, crop or placeholder set on it stays in effect for all
     * later loads from this adapter.
     */
    private RequestOptions requestOptions;
    private SM session;
    /**
     * Entries the user has checked, toggled by checkBoxs; because a toggle removes a path that is
     * already present, checkBoxs adds each path at most once.
     */
    private ArrayList<String> AllPath;

    public Sticker(String sub, Context context, ArrayList<String> mobileValues) {
        this.AllPath = new ArrayList<>();
        this.mobileValues = mobileValues;
        this.subject = sub;
        this.context = context;
        this.session = new SM(context);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        // The results of these calls are not reassigned, so these settings rely on RequestOptions
        // changing itself in place.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are built for it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Stays 0 unless a photosuggestion holder has been created.
     */
    private int screenWidth;


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A subject matching no case leaves rows as inflated, and a null subject throws
        // NullPointerException at this switch.
        switch (subject) {
            case "Smiley":
                holder.tv_android.setText(mobileValues.get(position));
                // getIdentifier returns 0 when no drawable has that name.
                int id = context.getResources().getIdentifier(mobileValues.get(position), "drawable", context.getPackageName());
                holder.item_image.setImageResource(id);
                holder.item_image.getLayoutParams().width = SM.dipToPixels(30);
                holder.item_image.getLayoutParams().height = SM.dipToPixels(30);

                break;
            case "GP": {

                // Entries are file paths; the centerCrop set below stays on the shared options for
                // later loads.
                File file = new File(mobileValues.get(position));
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                requestOptions.centerCrop();
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(file)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);
                            }
                        });
            }
            break;
            case "image": {
                // Holders are recycled, so both branches set the box explicitly; otherwise a
                // reused row would keep the previous row's checked state.
                if (AllPath.contains(mobileValues.get(position))) {
                    holder.chk.setChecked(true);
                } else {

                    holder.chk.setChecked(false);
                }
                File file = new File(mobileValues.get(position));
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(file)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);
                            }
                        });
                // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
                // ratio.
                holder.item_image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            break;
            case "web":

                // The entry itself is not read; sendlink picks a fixed URL by position, and every
                // position above 2 gets the same default URL.
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(sendlink(position))
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);
                            }
                        });
                holder.item_image.getLayoutParams().width = SM.dipToPixels(65);
                holder.item_image.getLayoutParams().height = SM.dipToPixels(65);
                holder.item_image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case "photosuggestion":

                // This uses the single-value override, so the target box is screenWidth by
                // screenWidth. screenWidth was set when the first holder of this subject was
                // created.
                requestOptions.override(screenWidth);
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(mobileValues.get(position))
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);
                            }
                        });
                break;
            case "http":

                // No override is set here, so in an http adapter the load keeps the constructor's
                // options and Glide sizes it from the target view.
                final String s = mobileValues.get(position);
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(s)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);

                                // The bitmap is wrapped in a drawable whose corner radius makes it
                                // a circle before it replaces the plain bitmap.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.item_image.setImageDrawable(circularBitmapDrawable);

                            }
                        });
                holder.item_image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case "multiple":

                // Position 0 always shows the add icon whatever its entry holds; clear cancels any
                // pending load on this view so a late bitmap from a recycled row cannot cover the
                // icon.
                if (position == 0) {
                    Glide.with(context).clear(holder.item_image);
                    holder.item_image.setImageResource(R.drawable.account_plus);
                } else {

                    final String url = mobileValues.get(position);
                    Glide.with(context).setDefaultRequestOptions(requestOptions)
                            .asBitmap()
                            .load(url)
                            .into(new BitmapImageViewTarget(holder.item_image) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);

                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.item_image.setImageDrawable(circularBitmapDrawable);

                                }
                            });
                    holder.item_image.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                break;
            case "old_dp":

                // The object path is a single URL segment, so its '/' separators are written as
                // %2F and any '+' in the session.geParams("email") value as %2B.
                final String uri = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + session.geParams("email").replace("+", "%2B") + "%2Fprofile%2F" + mobileValues.get(position) + ".jpg?alt=media";
                session.showLog(uri);
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(uri)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);

                            }
                        });
                holder.item_image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case "http_square":

                final String str = mobileValues.get(position);
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                // centerCropTransform is applied on top of the defaults, so the 100-size box is
                // filled and the overflow cropped.
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .load(str)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);

                            }
                        });
                break;

            case "gif":

                final String url = mobileValues.get(position);
                // Entries name animated images; asGif keeps the animation, and the label shows the
                // raw entry.
                requestOptions.override(session.dpToPx(80), session.dpToPx(80));
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asGif()
                        .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FFeeling%2F" + url + ".gif?alt=media")
                        .into(holder.item_image);
                holder.tv_android.setVisibility(View.VISIBLE);
                holder.tv_android.setText(url);
                break;


            case "http_":

                final String url1 = mobileValues.get(position);
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(url1)
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.item_image.setImageBitmap(resource);
                            }
                        });

                break;

            case "http_profiles":

                // entries are "<url>#<extra>", only the url part is loaded
                final String parts[] = mobileValues.get(position).split("#");
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(parts[0])
                        .into(new BitmapImageViewTarget(holder.item_image) {
                            // This override does not call super.setResource and only sets the
                            // bitmap.
                            @Override
                            protected void setResource(Bitmap resource) {
                                holder.item_image.setImageBitmap(resource);
                            }
                        });
                // The label is made visible but this branch sets no text on it.
                holder.tv_android.setVisibility(View.VISIBLE);
                break;
            case "friendlist":

                final String phones = mobileValues.get(position);
                // Per-contact preferences are stored in a file named after the entry plus "info".
                SharedPreferences prefs = context.getSharedPreferences(phones + "info", Context.MODE_PRIVATE);

                // The label shows the name that session.getNames returns for the entry, kept to
                // one line and cut with an ellipsis at the end.
                holder.tv_android.setText(session.getNames(mobileValues.get(position)));
                holder.tv_android.setSingleLine(true);
                holder.tv_android.setEllipsize(TextUtils.TruncateAt.END);
                String photo = prefs.getString("photo", "");
                // empty or default placeholder photo falls back to the local account icon
                if (photo.equals("") || photo.equals("http://www.photos.example/images/dl.png")) {
                    // Clearing first cancels any load still running for a recycled row, so its
                    // bitmap cannot replace the icon later.
                    Glide.with(context).clear(holder.item_image);
                    holder.item_image.setImageResource(R.drawable.account);
                } else {
                    // The account placeholder and error image set here stay on the shared options
                    // for every later load in this adapter.
                    requestOptions.override(session.dpToPx(54), session.dpToPx(54));
                    requestOptions.placeholder(R.drawable.account);
                    requestOptions.error(R.drawable.account);
                    Glide.with(context).setDefaultRequestOptions(requestOptions)
                            .asBitmap()
                            .load(photo)
                            .into(new BitmapImageViewTarget(holder.item_image) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);

                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.item_image.setImageDrawable(circularBitmapDrawable);

                                }
                            });
                }
                // Width and height are both forced to the same size, so the circular drawable
                // fills a square view.
                holder.item_image.getLayoutParams().width = SM.dipToPixels(60);
                holder.item_image.getLayoutParams().height = SM.dipToPixels(60);
                break;
            case "attach":

                // The holder's context is used here and in the editor branch, while other branches
                // use the adapter's field.
                Context c = holder.item_image.getContext();
                int id_ = c.getResources().getIdentifier(mobileValues.get(position), "drawable", c.getPackageName());
                holder.item_image.setImageResource(id_);
                // Only the height is forced; the width comes from the inflated layout.
                holder.item_image.getLayoutParams().height = SM.dipToPixels(50);
                // The label depends on position, not on the entry, so it matches only when entries
                // are in the order Attach_text expects.
                holder.tv_android.setText(Attach_text(position));
                holder.tv_android.setSingleLine(true);

                break;
            case "editor":

                // This local variable hides the context field for the rest of the switch.
                Context context = holder.item_image.getContext();
                int id2 = context.getResources().getIdentifier(mobileValues.get(position), "drawable", context.getPackageName());
                holder.item_image.setImageResource(id2);
                holder.item_image.getLayoutParams().height = SM.dipToPixels(40);
                holder.tv_android.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Toggles one path: if "a" is absent the first call adds it, a second call removes it.
     * Already-bound rows only show the change once they are rebound.
     */
    public void checkBoxs(String path) {
        if (AllPath.contains(path)) {
            AllPath.remove(path);
        } else
            AllPath.add(path);
    }

    /**
     * Returns the live list itself as a raw ArrayList, so changes the caller makes to it also
     * change what the image branch shows as checked.
     */
    public ArrayList getChecks() {
        return AllPath;
    }

    @Override
    public int getItemCount() {
        return mobileValues.size();
    }

    /**
     * Neither method calls a notify method, so RecyclerView sees the change only after one is
     * called. removeViews drops the first equal entry and does nothing when the entry is absent.
     */
    public void addViews(String data) {
        mobileValues.add(data);
    }

    public void removeViews(String datas) {
        mobileValues.remove(datas);
    }

    /**
     * Maps a position to a label; default comes first but still covers only unmatched values, so
     * position 3 gives "Audio" while 0, 9 or -1 give "Camera".
     */
    private String Attach_text(int x) {
        String s = "";
        switch (x) {
            default:
                s = "Camera";
                break;
            case 1:
                s = "Gallery";
                break;
            case 2:
                s = "Video";
                break;
            case 3:
                s = "Audio";
                break;
            case 4:
                s = "Contact";
                break;
            case 5:
                s = "File";
                break;
            case 6:
                s = "Image search";
                break;
            case 7:
                s = "Card";
                break;

        }
        return s;
    }

    /**
     * An inner class, because its constructor reads the adapter's subject, session and context and
     * writes screenWidth.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_android;
        private ImageView item_image;
        LinearLayout lny;
        private CheckBox chk;

        private ViewHolder(View view) {
            super(view);
            tv_android = view.findViewById(R.id.grid_item_label);
            item_image = view.findViewById(R.id.img);
            lny = view.findViewById(R.id.lny);
            chk = view.findViewById(R.id.chk);
            // Only some subjects change the inflated layout here; the rest keep the layout as
            // inflated.
            switch (subject) {
                case "Smiley":
                    ((ViewGroup.MarginLayoutParams) item_image.getLayoutParams()).bottomMargin = SM.dipToPixels(4);
                    tv_android.setVisibility(View.GONE);
                    break;
                case "image":
                    // Both sides take a third of the value session.dpToPx(session.dimens())
                    // returns, giving square cells.
                    item_image.getLayoutParams().width = session.dpToPx(session.dimens()) / 3;
                    item_image.getLayoutParams().height = session.dpToPx(session.dimens()) / 3;
                    chk.setVisibility(View.VISIBLE);
                    tv_android.setVisibility(View.VISIBLE);
                    break;
                case "http":
                    tv_android.setVisibility(View.GONE);
                    chk.setVisibility(View.GONE);
                    break;
                case "GP":
                    tv_android.setVisibility(View.VISIBLE);
                    break;
                case "photosuggestion":

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    // With a 1080-pixel-wide display, the image is capped at 1110 pixels high and
                    // made 360 pixels wide.
                    screenWidth = displayMetrics.widthPixels;
                    item_image.setMaxHeight(screenWidth + 30);
                    item_image.getLayoutParams().width = screenWidth / 3;
                    lny.setPadding(0, 0, 0, 0);

                    break;
            }
        }
    }

    /**
     * Positions 0 to 2 have their own URL; every other position, including negative ones, falls to
     * default.
     */
    private String sendlink(int x) {
        String s = "";
        switch (x) {
            case 0:
                s = "https://c1.staticflickr.com/4/3501/3470094947_7639a56957.jpg";
                break;
            case 1:
                s = "http://icons.veryicon.com/png/Internet%20%26%20Web/Web%202/facebook%201.png";
                break;
            case 2:
                s = "http://icons.veryicon.com/png/System/Flat%20Gradient%20Social/Yahoo.png";
                break;
            default:
                s = "https://madeby.google.com/static/images/google_g_logo.svg";
                break;

        }
        return s;
    }

}
