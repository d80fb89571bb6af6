/*
 * Shows one thumbnail button per stored entry and opens a full-screen view when a thumbnail is
 * tapped. Each path in mFilePath is a directory holding a thumbnail.txt file with Base64 image
 * text and a filename.txt file. Binding reads and decodes the thumbnail, re-encodes it as PNG
 * bytes, and hands those bytes to Glide. The context is captured in onCreateViewHolder and then
 * used both by the Glide load and by the click handler that starts FullScreenImage.
 */
package com.pridalin.HF.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pridalin.HF.FullScreenImage;
import com.pridalin.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ViewFilesAdapter extends RecyclerView.Adapter<ViewFilesAdapter.ViewHolder> {

    /**
     * Parallel lists read at the same position; mFileName sets the row count, while mFilePath
     * supplies the directory for each row.
     */
    ArrayList<String> mFileName;
    ArrayList<String> mFilePath;
    Context mContext;
    String TAG="ViewFilesAdapter";
    /**
     * A single options object built here is reused by every load in onBindViewHolder.
     */
    RequestOptions requestOptions;
    Glide glide;
    final int THUMBSIZE = 64;


    public ViewFilesAdapter(ArrayList<String> fileName, ArrayList<String> filePath) {
        mFileName = fileName;
        mFilePath = filePath;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Saved for later use by onBindViewHolder's Glide call and by the thumbnail click handler,
        // which start only after a holder exists.
        mContext = viewGroup.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View mView = layoutInflater.inflate(R.layout.view_files_adapter, viewGroup,false);

        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Log.d(TAG, "name="+mFileName.get(i));
        Log.d(TAG, "path="+mFilePath.get(i));


        //set thumbnail from the Base64 text stored next to the file

        File mFile = new File(mFilePath.get(i)+File.separator+"thumbnail.txt");

        String thumbnail = readText(mFile);

        // An entry without a readable thumbnail loads no bytes, and Glide shows the error image.
        InputStream fExStream = new ByteArrayInputStream(thumbnail == null ? new byte[0] : Base64.decode(thumbnail.getBytes(),Base64.NO_WRAP));
        // decodeStream returns null for empty or undecodable bytes; in that case nothing is
        // compressed, bos stays empty, and Glide falls back to the error image.
        Bitmap mBitmap = BitmapFactory.decodeStream(fExStream);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Android ignores the quality value for PNG because the format is lossless, so the 100 has
        // no effect.
        if (mBitmap != null)
            mBitmap.compress(Bitmap.CompressFormat.PNG,100,bos);

        Log.d(TAG, "thumbnail path="+mFile.getAbsolutePath());
        // The name text is blanked, so mFileName is used only for the count and the log.
        viewHolder.mTextView.setText("");

        // Placeholder and error are set again on the shared options before each load; here the
        // error drawable is music, while the constructor used square.
        requestOptions.placeholder(R.drawable.square);
        requestOptions.error(R.drawable.music);
        // Glide decodes the byte array off the main thread and sets the result into the row's
        // button.
        Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().load(bos.toByteArray()).into(viewHolder.mImageButton);



    }

    @Override
    public int getItemCount() {
        return mFileName.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTextView;
        ImageButton mImageButton;
        CheckBox mCheckBox;

        public ViewHolder (View itemView){
            super(itemView);

            mTextView = itemView.findViewById(R.id.tv_file_name);
            mImageButton = itemView.findViewById(R.id.iv_file_thumbnail);
            mCheckBox = itemView.findViewById(R.id.cb_select);

            // Set once per holder, and the position is read at tap time, so a recycled holder
            // always opens its current row.
            mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filename;

                    // filename.txt sits in the same entry directory as thumbnail.txt.
                    File mFile = new File(mFilePath.get(getAdapterPosition())+File.separator+"filename.txt");
                    Log.d(TAG,"inside if");

                    Intent mIntent = new Intent(mContext, FullScreenImage.class);
                    filename = readText(mFile);

                    Log.d(TAG,"filename="+filename);


                    // The extra named file_name carries the entry's directory path, not the text
                    // read from filename.txt.
                    mIntent.putExtra("file_name", mFilePath.get(getAdapterPosition()));
                    mContext.startActivity(mIntent);



                }
            });




        }


    }

    /**
     * Returns the file's whole content as UTF-8, or null when the file is missing, empty or
     * unreadable.
     */
    private String readText(File file){

        String fileName=null;
        // The buffer is sized from file.length(), which is 0 for a missing file.
        byte[] fileBytes = new byte[(int)file.length()];
        try {
            FileInputStream fExStream = new FileInputStream(file);
            // Each pass rebuilds the string from the whole buffer, so the last pass decides the
            // result; a zero-length buffer reads 0 and the loop never runs, leaving null.
            while(fExStream.read(fileBytes)>0){
                fileName = new String(fileBytes, "UTF-8");
            }
            fExStream.close();
            Log.d(TAG, "fileName="+fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;

    }
}
