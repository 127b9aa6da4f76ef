import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public class SexChoiceGroup extends ChoiceGroup {

    public SexChoiceGroup(String label, int choiceType) {
        super(label, choiceType);
    }

    public SexChoiceGroup(String label, int choiceType, String[] elements, Image[] images) {
        super(label, choiceType, elements, images);
    }
}
