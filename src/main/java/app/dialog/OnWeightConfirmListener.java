/*
 * Callback that carries a pet action together with the confirmed value as a string.
 */
package app.dialog;

import app.device.PetConstants;

public interface OnWeightConfirmListener {

    void onWeightConfirmed(PetConstants.PetAction action, String weight);
}
