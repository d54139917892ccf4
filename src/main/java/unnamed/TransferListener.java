/*
 * Forwards a header's name and value to the target NetworkTransfer's onTransferComplete.
 */
package unnamed;

public class TransferListener {

    final NetworkTransfer target;

    public void route(HeaderUtil header) {
        this.target.onTransferComplete(header.getName(), header.getValue());
    }


    TransferListener(NetworkTransfer target) {
        this.target = target;
    }

    
}
