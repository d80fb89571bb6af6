/*
 * Fills a three-column grid with one picker page chosen by the "tab" argument. Tab 0 passes a
 * count of 0 and no URL parts to MessageActivity.smileyLayout. Tabs 1 to 4 pass image counts of
 * 24, 16, 16 and 20 with a Firebase Storage URL prefix and a ".png?alt=media" suffix. Any other
 * tab leaves the grid without items.
 */
package com.pridalin.frag;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pridalin.CV.SM;
import com.pridalin.MessageActivity;
import com.pridalin.R;

public class Frag extends Fragment {
    View rootView;
    EditText text;
    SM session;
    int edt_id,tab,subject;
    StorageReference mstorage;
    String[] countStiker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mstorage= FirebaseStorage.getInstance().getReference();
        session=new SM(getActivity());
        Bundle args= getArguments();
        tab=args.getInt("tab");
        subject=args.getInt("subject");
        edt_id=args.getInt("edt_id");
        countStiker=new String[]{"24,16,19,31"};
        // edt_id is looked up in the host activity, not in this fragment, so that activity must
        // contain the text field.
        text=getActivity().findViewById(edt_id);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.gridview, container, false);
        RecyclerView emoji=rootView.findViewById(R.id.card_recycler_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        emoji.setLayoutManager(layoutManager);
        // tab is read in onCreate, which runs before onCreateView, so the page chosen here is
        // fixed for this instance.
        switch (tab)
        {
            case 0:
                MessageActivity.smileyLayout(emoji,0,"","", getActivity());

                break;
            case 1:
                MessageActivity.smileyLayout(emoji,24,
                        "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FStickers%2Fsticker",
                        ".png?alt=media",getActivity());

                break;
            case 2:
                MessageActivity.smileyLayout(emoji,16,
                        "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FBoys%2Fboy",
                        ".png?alt=media",getActivity());
                break;
            case 3:

                MessageActivity.smileyLayout(emoji,16,
                        "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FGirls%2Fgirl",
                        ".png?alt=media",getActivity());
                break;
            case 4:
                MessageActivity.smileyLayout(emoji,20,
                        "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FBaby%2F",
                        ".png?alt=media",getActivity());
                break;
        }

        return rootView;
    }

}
