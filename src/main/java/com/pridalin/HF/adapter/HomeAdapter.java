/*
 * Shows a list of file names in a RecyclerView and reports taps back to its owner through two
 * callbacks. Each row has a menu button and a thumbnail button, and the ViewHolder handles clicks
 * on both. A menu choice passes the row position and one of the option codes PICK_IMAGE,
 * PICK_VIDEO or DELETE to the first callback. A thumbnail tap passes only the position to the
 * second callback. The owner supplies the name list, and it decides both the row count and each
 * row's text.
 */
package com.pridalin.HF.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalin.R;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so row count and text follow it; after changing it
     * the owner must notify the adapter.
     */
    ArrayList<String> mFileName;
    ListItemClickListener mOnClickListener;
    ListItemClickListener2 mOnClickListener2;
    Context mContext;
    /**
     * Option codes sent as the second argument of itemClick so one callback can tell the three
     * menu actions apart.
     */
    public final int PICK_IMAGE = 1;
    public final int PICK_VIDEO = 2;
    public final int DELETE = 3;


    /**
     * Stores the list and both callbacks; the context argument is not kept, and mContext is left
     * unset.
     */
    public HomeAdapter(Context context, ArrayList<String> fileNames,ListItemClickListener onClickListener,ListItemClickListener2 mOnClickListener2){
        this.mFileName = fileNames;
        this.mOnClickListener = onClickListener;
        this.mOnClickListener2 = mOnClickListener2;
    }

    /**
     * Receives the row position and one of PICK_IMAGE, PICK_VIDEO or DELETE.
     */
    public interface ListItemClickListener{
        void itemClick(int position, int option);
    }

    /**
     * Receives the row position when a thumbnail is tapped.
     */
    public interface ListItemClickListener2{
        void itemClick2(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The parent is passed for layout parameters but attachToRoot is false, because
        // RecyclerView attaches the row itself.
        View mView = layoutInflater.inflate(R.layout.home_adapter,viewGroup,false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewholder, int i) {
        // Binding only sets the name; listeners are set once per holder in its constructor, so
        // recycled rows need no rewiring.
        viewholder.mTextViewFileName.setText(mFileName.get(i));

    }

    @Override
    public int getItemCount() {
        return mFileName.size();
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder implements  View.OnClickListener{

        ImageButton mMenuButton;
        TextView mTextViewFileName;
        ImageButton mThumbnail;

        public ViewHolder(View itemview){
            super(itemview);

            mTextViewFileName = itemView.findViewById(R.id.tv_file_name);

            mMenuButton = itemView.findViewById(R.id.ib_menu);
            mMenuButton.setOnClickListener(this);

            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mThumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.ib_menu) {

                final Context context = view.getContext();
                // Read when the menu opens and captured by the menu listener, so the chosen action
                // refers to this row even if the menu stays open.
                final int position = getAdapterPosition();
                PopupMenu popupMenu = new PopupMenu(context,mMenuButton);
                popupMenu.getMenuInflater().inflate(R.menu.add_files, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Every menu choice first toasts the row's name; an item matching none of
                        // the three ids gets only this toast and no callback.
                        Toast.makeText(context, mFileName.get(position), Toast.LENGTH_SHORT).show();

                        if(menuItem.getItemId()==R.id.import_image){
                            Toast.makeText(context, "image", Toast.LENGTH_SHORT).show();
                            mOnClickListener.itemClick(position, PICK_IMAGE);
                        } else if(menuItem.getItemId()==R.id.import_video){
                            Toast.makeText(context, "video", Toast.LENGTH_SHORT).show();
                            mOnClickListener.itemClick(position, PICK_VIDEO);
                        } else if(menuItem.getItemId()==R.id.delete){
                            Toast.makeText(context, "delete", Toast.LENGTH_SHORT).show();
                            mOnClickListener.itemClick(position, DELETE);
                        }

                        // Returning false reports the item as not consumed; the callback has
                        // already run by this point.
                        return false;
                    }
                });

                popupMenu.show();
            } else if(view.getId()==R.id.iv_thumbnail){
                int position = getAdapterPosition();
                mOnClickListener2.itemClick2(position);
            }
        }



    }
}
