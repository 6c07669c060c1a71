package mendel.vasilii.notestemplate3;

public class NetworkHelper {
}
