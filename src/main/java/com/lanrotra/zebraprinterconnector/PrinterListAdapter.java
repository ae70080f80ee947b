package com.lanrotra.zebraprinterconnector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Passes resource id 0 to super because getView inflates each row itself.
 */
public class PrinterListAdapter extends ArrayAdapter<PrinterItem> {

    private Context context;
    private List<PrinterItem> printerItems;

    public PrinterListAdapter(Context context, List<PrinterItem> printerItems) {
        super(context, 0, printerItems);
        this.context = context;
        this.printerItems = printerItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only when it is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.printer_list_item, parent, false);
        }

        // The position indexes the list given to the constructor.
        PrinterItem printerItem = printerItems.get(position);

        TextView printerName = convertView.findViewById(R.id.printer_name);
        TextView printerSubMessage = convertView.findViewById(R.id.printer_sub_message);

        printerName.setText(printerItem.getName());
        printerSubMessage.setText(printerItem.getSubMessage());

        return convertView;
    }
}
