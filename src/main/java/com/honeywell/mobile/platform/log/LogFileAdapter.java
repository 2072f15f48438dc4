/*
 * Binds a list of log files to rows that show each file's name and size, in two modes. In normal
 * mode a tap opens LogDetailActivity and a long press turns on select mode for the whole adapter.
 * In select mode each row shows a checkbox, and checked rows are kept as adapter positions in a
 * set. getSelectedFileList maps those positions back to files, so the list must keep its order
 * while a selection exists. The listener must be set before any long press.
 */
package com.honeywell.mobile.platform.log;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.honeywell.mobile.platform.R;
import com.honeywell.mobile.platform.base.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogFileAdapter extends RecyclerView.Adapter
{
    /**
     * Held by reference; the positions in selectPosition index into this list.
     */
    private List<File> mFiles;
    private boolean selectMode = false;
    /**
     * Indexes of the checked rows, kept across rebinding so that recycled views get back the right
     * check state.
     */
    private Set<Integer> selectPosition = new HashSet<>();
    private LogFileListActivity.SelectModeListener mListener;

    public LogFileAdapter(List<File> files)
    {
        mFiles = files;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_file, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; views are
        // looked up again on every bind.
        return new RecyclerView.ViewHolder(itemView)
        {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
    {
        TextView tvFileName = holder.itemView.findViewById(R.id.tv_file_name);
        TextView tvFileSize = holder.itemView.findViewById(R.id.tv_file_size);
        tvFileName.setText(mFiles.get(position).getName());
        tvFileSize.setText(FileHelper.getFormattedSize(mFiles.get(position)));
        final CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        if (selectMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            // Clears the long-press listener so a row already in select mode cannot enter it
            // again.
            holder.itemView.setOnLongClickListener(null);
            // drop the listener of a recycled holder before restoring the state
            checkBox.setOnCheckedChangeListener(null);
            if (selectPosition.contains(position))
            {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }

            // The lambda captures the position from bind time; the Set ignores a duplicate add,
            // and removing a missing position does nothing.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                {
                    selectPosition.add(position);
                }
                else
                {
                    selectPosition.remove(position);
                }
            });
            // A tap on the row flips the checkbox, and the listener above then updates the set.
            holder.itemView.setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));
        }
        else
        {
            checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> view.getContext().startActivity(LogDetailActivity.buildIntent(mFiles.get(position).getPath(), view.getContext())));
            // Turns on select mode and marks this row, then rebinds every row with its checkbox,
            // so this row shows as checked. Only true is ever reported to mListener, which must
            // not be null here.
            holder.itemView.setOnLongClickListener(view -> {
                selectMode = true;
                selectPosition.add(position);
                notifyDataSetChanged();
                mListener.onSelectModeChanged(true);
                return true;
            });
        }
    }

    public List<File> getSelectedFileList()
    {
        List<File> files = new ArrayList<>();
        // The files come in HashSet iteration order, not in row order.
        for (Integer position : selectPosition)
        {
            files.add(mFiles.get(position));
        }
        return files;
    }

    /**
     * true adds every index from 0 to size-1 and false clears the set; the mode itself stays as it
     * is.
     */
    public void selectAll(boolean select)
    {
        if (select)
        {
            for (int i = 0; i < mFiles.size(); i++)
            {
                selectPosition.add(i);
            }
        }
        else
        {
            selectPosition.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectedMode(boolean isSelectedModeEnable)
    {
        // Turning the mode on keeps the current set, while turning it off clears it, so the next
        // selection starts empty.
        if (isSelectedModeEnable)
        {
            selectMode = true;
        }
        else
        {
            selectMode = false;
            selectPosition.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode()
    {
        return selectMode;
    }

    @Override
    public int getItemCount()
    {
        return mFiles.size();
    }


    public void setOnSelectModeEnableListener(LogFileListActivity.SelectModeListener listener)
    {
        mListener = listener;
    }
}
