/*
 * Lists ItemFile entries as RecyclerView rows, each with its name and an icon chosen by whether it
 * is a folder and whether it is the root folder. The list is given to the constructor and kept by
 * reference, with no setter or notify call here. Taps on a row go to the OnItemClickListener with
 * the row position.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.util.ArrayList;

public class ItemFileAdapter extends RecyclerView.Adapter<ItemFileAdapter.ViewHolder> {

    ArrayList<ItemFile> arrayList;
    Context context;

    public ItemFileAdapter(Context context, ArrayList<ItemFile> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemFile item = arrayList.get(position);

        holder.lblFile.setText(item.getName());

        boolean isFolder = item.isFolder();
        boolean isRootFolder = item.isRootFolder();

        // A root folder gets the left-turning arrow icon, any other folder gets the open-folder
        // icon, and anything that is not a folder gets the file icon. isRootFolder matters only
        // when isFolder is true.
        if (isFolder) {
            if (isRootFolder) {
                holder.imgFile.setImageResource(R.drawable.ic_action_subdirectory_arrow_left);
            } else {
                holder.imgFile.setImageResource(R.drawable.ic_action_folder_open);
            }
        } else {
            //Imagen de archivo
            holder.imgFile.setImageResource(R.drawable.ic_action_insert_drive_file);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the constructor was given a null list.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout holder = itemView.findViewById(R.id.holderFile);
        public ImageView imgFile = itemView.findViewById(R.id.imgFile);
        public TextView lblFile = itemView.findViewById(R.id.lblFile);

        public ViewHolder(View itemView) {
            super(itemView);
            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener has been set.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
