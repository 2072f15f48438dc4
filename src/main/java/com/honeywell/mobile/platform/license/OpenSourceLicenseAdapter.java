/*
 * Shows a list of open source components read from a JSON asset. The constructor reads the whole
 * file, parses its top-level array into OpenSourceModel objects with Gson and keeps the list. The
 * RecyclerView then gets one header row at position 0, followed by one row per model. Each bound
 * row gets alternating background colors and, where an address is present, a click that opens that
 * address with an ACTION_VIEW intent.
 */
package com.honeywell.mobile.platform.license;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.honeywell.mobile.platform.R;
import com.honeywell.mobile.platform.base.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OpenSourceLicenseAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;

    public static final int TYPE_LICENSE = 1;

    private final Context mContext;

    private List<OpenSourceModel> mOpenSourceModels;

    /**
     * Reads and parses synchronously, on whatever thread constructs the adapter.
     */
    public OpenSourceLicenseAdapter(Context context, String openSourceJsonFile) {
        mContext = context;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            AssetManager am = mContext.getAssets();
            // The asset is decoded as UTF-8 by charset name.
            br = new BufferedReader(new InputStreamReader(am.open(openSourceJsonFile), "utf-8"));
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them; this is
            // harmless for JSON, where line breaks between tokens are only whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A read failure is only logged; the parsing below still runs on whatever text was
            // read, which may be none.
            AppLogger.logError("OpenSource", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                AppLogger.logError("OpenSource", e);
            }
        }

        JsonParser parser = new JsonParser();
        // The file must hold a JSON array at the top level, or getAsJsonArray throws.
        JsonArray entries = parser.parse(sb.toString()).getAsJsonArray();
        // The anonymous TypeToken subclass keeps the element type, which Gson needs to build
        // OpenSourceModel objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<OpenSourceModel>>() {}.getType();
        mOpenSourceModels = new Gson().fromJson(entries, listType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_license, parent, false);
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract, and
            // the header layout needs no binding.
            return new RecyclerView.ViewHolder(view) {};
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and is left as it was inflated.
        if (position != 0) {
            // Rows are shifted by one for the header: position 1 shows model 0 on white, position
            // 2 shows model 1 on the tinted color, and position 3 shows model 2 on white again.
            int pos = position - 1;
            if (pos % 2 == 0) {
                holder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                holder.itemView.setBackgroundResource(R.color.color_DDECF5);
            }
            final OpenSourceModel openSourceModel = mOpenSourceModels.get(pos);
            TextView name = (TextView) holder.itemView.findViewById(R.id.tv_name);
            TextView licName = (TextView) holder.itemView.findViewById(R.id.tv_license);
            TextView modified = (TextView) holder.itemView.findViewById(R.id.tv_modified);
            TextView download = (TextView) holder.itemView.findViewById(R.id.tv_download_address);
            name.setText(openSourceModel.getProjectName());
            // Rows are recycled, so each branch sets both the listener and the color; the else
            // branch clears any listener left from an earlier binding.
            if (!TextUtils.isEmpty(openSourceModel.getProjectAddress())) {
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openSourceModel.getProjectAddress()));
                        mContext.startActivity(intent);
                    }
                });
                name.setTextColor(mContext.getResources().getColor(R.color.color_link));
            } else {
                name.setOnClickListener(null);
                name.setTextColor(mContext.getResources().getColor(R.color.color_202020));
            }

            licName.setText(openSourceModel.getLicenseName());
            if (!TextUtils.isEmpty(openSourceModel.getLicenseAddress())) {
                licName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openSourceModel.getLicenseAddress()));
                        mContext.startActivity(intent);
                    }
                });
                licName.setTextColor(mContext.getResources().getColor(R.color.color_link));
            } else {
                licName.setOnClickListener(null);
                licName.setTextColor(mContext.getResources().getColor(R.color.color_202020));
            }
            if (openSourceModel.isModified()) {
                modified.setText(mContext.getText(R.string.common_yes));
            } else {
                modified.setText(mContext.getText(R.string.common_no));
            }
            // With no address, the download text and listener are cleared so that a reused row
            // shows no stale link; its text color is left as last set.
            if (!TextUtils.isEmpty(openSourceModel.getDownloadAddress())) {
                download.setText(mContext.getText(R.string.common_download));
                download.setTextColor(mContext.getResources().getColor(R.color.color_link));
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openSourceModel.getDownloadAddress()));
                        mContext.startActivity(intent);
                    }
                });
            } else {
                download.setText("");
                download.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the header
        return (mOpenSourceModels.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is a header; every other position is a license row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_LICENSE;
    }
}
