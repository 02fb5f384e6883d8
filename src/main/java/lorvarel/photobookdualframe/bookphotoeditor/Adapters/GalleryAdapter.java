/*
 * Backs a RecyclerView with a fixed array of strings. onCreateViewHolder inflates itemLayout()
 * and, when height is set, forces a square size; onBindViewHolder passes the string to bind() and
 * wires a click that reports it. Subclasses change only itemLayout(), bind() and height, so every
 * list shares the same click path.
 */
package lorvarel.photobookdualframe.bookphotoeditor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapLoader;
import lorvarel.photobookdualframe.bookphotoeditor.R;

/**
 * A list of asset thumbnails, one item per path; a tap hands the item's path to the listener.
 * The other lists extend it and change how an item looks.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used as given: a position indexes it directly, and getItemCount is its length.
     */
    protected final String[] items;
    protected final Context context;
    /** The items' height and width in pixels, or 0 to keep the item layout's. */
    protected int height;
    /**
     * Read when the tap happens, not at bind, so a listener set after binding still gets clicks;
     * null drops them.
     */
    private OnRecyclerViewItemClickListener listener;

    public GalleryAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    protected int itemLayout() {
        return R.layout.item_image;
    }

    /**
     * Decodes the asset within 256 x 256 on every bind, on the calling thread; an unreadable asset
     * yields null, which leaves the image empty.
     */
    protected void bind(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadFromAsset(context, new int[]{256, 256}, item));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
        // Both sides take height, so the item is square; the layout params exist because inflating
        // with the parent builds them.
        if (height > 0) {
            view.getLayoutParams().width = height;
            view.getLayoutParams().height = height;
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String item = items[position];
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
