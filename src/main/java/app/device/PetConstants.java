package app.device;

public class PetConstants {

    /**
     * Which pet (or user) field a picker dialog edits; the dialog hands it back with the value.
     */
    public enum PetAction {
        ACTION_SEX,
        ACTION_STERILIZE,
        ACTION_WEIGHT
    }
}
