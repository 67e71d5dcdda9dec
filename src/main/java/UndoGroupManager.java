import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Records the edits of one document; between begin() and end() they are gathered into one
 * undo step.
 */
public class UndoGroupManager extends UndoManager {
	private CompoundEdit group;

	public synchronized boolean addEdit(UndoableEdit edit) {
		if(group!=null) return group.addEdit(edit);
		return super.addEdit(edit);
	}

	public synchronized void begin() {
		group=new CompoundEdit();
	}

	public synchronized void end() {
		CompoundEdit done=group;
		group=null;
		done.end();
		super.addEdit(done);
	}

	public synchronized void clear() {
		discardAllEdits();
	}

	//number of recorded steps
	public synchronized int getSteps() {
		return edits.size();
	}
}
