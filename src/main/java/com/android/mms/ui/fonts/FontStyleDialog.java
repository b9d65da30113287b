package com.android.mms.ui.fonts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.teltario.message.R;

import java.util.List;

/**
 * Lists the fonts of the font service with a check mark on the selected one. Picking a font
 * reports its position to the listener; the buttons search the store for fonts or rescan the
 * installed packages.
 */
public class FontStyleDialog extends BaseColorDialogFragment implements FontListener {
    FontServiceClient fontList;
    FontDialogListener listener;
    private String selectedName;
    private ArrayAdapter<Font> adapter;

    public void setFontList(FontServiceClient client, String selected) {
        fontList = client;
        selectedName = selected;
        fontList.addCallback(this);
    }

    public void setListener(FontDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initContentView();
        View view = LayoutInflater.from(mContext).inflate(R.layout.font_style_dialog, null);
        adapter = new ArrayAdapter<Font>(mContext, android.R.layout.simple_list_item_single_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FontItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            android.R.layout.simple_list_item_single_choice, parent, false);
                    holder = new FontItemHolder();
                    holder.checkedText = (CheckedTextView) convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (FontItemHolder) convertView.getTag();
                }
                Font font = getItem(position);
                holder.checkedText.setText(font.getLabel());
                holder.checkedText.setChecked(font.getName().equals(selectedName));
                return convertView;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.font_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new FontItemClickListener(this));
        view.findViewById(R.id.font_download).setOnClickListener(new FontDownloadClickListener(this));
        view.findViewById(R.id.font_reload).setOnClickListener(new FontReloadClickListener(this));
        refresh();
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.font_style_title)
                .setView(view).setNegativeButton(android.R.string.cancel, null).create();
        return styleDialog(dialog, getTypeface(), true);
    }

    private void refresh() {
        List<Font> fonts = fontList.getFonts();
        if (adapter != null) {
            adapter.clear();
            if (fonts != null) {
                adapter.addAll(fonts);
            }
        }
    }

    /**
     * Rescans the font packages while the loading dialog shows the progress; the list is
     * refreshed when loading finishes.
     */
    void reloadFonts() {
        FontLoadingDialog loading = new FontLoadingDialog();
        loading.setListener(fontList);
        loading.show(getFragmentManager(), "FontLoadingDialog");
        fontList.startScan();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        fontList.removeCallback(this);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onServiceConnected() {
        if (!fontList.isInitialized()) {
            fontList.startScan();
        }
        refresh();
    }

    @Override
    public void onFontsInstalled(String... fontNames) {
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void onLoadingFinished() {
        refresh();
    }
}
