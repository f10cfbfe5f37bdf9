/*
 * Receiver for a scan's wrapped result points and for its BarcodeResult.
 */
package app.barcode;

import java.util.List;

public interface ScanListener
{
    void onResults(List<ResultPointWrapper> results);
    void onResult(BarcodeResult result);
}
