/*
 * Turns a stream of tags into segment nodes using a tree of walker objects that act as states of a
 * finite-state machine. transition builds a child walker, reused from a pool on the root when one
 * is free, whose state depends on the current state and the tag. finish, called on a child, stores
 * its result (a segment, element, value, composite or separator settings) in its parent or
 * grandparent, returns it to the pool and hands back the parent. States 1, 7 and 12 handle the
 * interchange, functional group and transaction set levels, and 17 and 28 build segments.
 */
package PelvaRia;

import java.util.Vector;

// FSM states
class X12Walker {

    private int state = 0;
    /**
     * The walker that created this one; finish writes results into it and returns it.
     */
    private X12Walker parent = null;
    private X12Walker root = null;

    private SegmentNode node = null;
    private ElementNode element = null;
    private CompositeNode composite = null;
    /**
     * Only the root's pool is used, as a stack of walkers free for reuse.
     */
    private Vector pool = null;

    private TagSet tags = null;

    /**
     * tag holds the tag given to transition; value is never set inside this class except emptied
     * by reset, and it is what finish stores.
     */
    public String tag = "";
    public String value = "";
    public SegmentNode output = null;
    public UnaSettings unaConfig = null;

    /**
     * pollPooled and recycle go through root.pool, which only init creates, so the walker passed
     * as root must itself have run init.
     */
    public void init(X12Walker root, TagSet tags) {
        this.root = root;
        this.pool = new Vector();
        this.tags = tags;
    }

    private X12Walker reset() {
        this.state = 0;
        this.node = null;
        this.element = null;
        this.composite = null;
        this.tag = "";
        this.value = "";
        this.output = null;
        this.unaConfig = null;

        return this;
    }

    private X12Walker pollPooled() {
        if (this.root.pool.size() > 0) {
            int sz = this.root.pool.size() - 1;
            X12Walker walker = (X12Walker)this.root.pool.get(sz);
            this.root.pool.removeElementAt(sz);
            return walker;
        }

        return null;
    }

    private void recycle(X12Walker walker) {
        // reset leaves parent, root and tags set, so transition must overwrite them.
        this.root.pool.add(walker.reset());
    }

    public X12Walker transition(String value) {
        X12Walker next;

        next = this.pollPooled();
        if (next == null)
            next = new X12Walker();

        next.tag = value;
        next.root = this.root;
        next.parent = this;
        next.tags = this.tags;

        switch (this.state) {
        case 0:
            next.state = 1;
            break;
        case 1:
            // Interchange
            if (value.equals(this.tags.definitionTag)) {
                next.state = 2;
                next.node = new SegmentNode();
            }
            else if (value.equals(this.tags.functionalGroupTag)) {
                next.state = 6;
            }
            else if(value.equals(this.tags.transactionSetTag)) {
                next.state = 11;
            }
            else if (value.equals(this.tags.segmentTag)) {
                next.state = 16;
            }
            else if (this.tags.getSchema().isInterchange(value)) {
                next.state = 28;
                next.node = new SegmentNode();
                next.node.add("/Interchange");
            }

            break;
        case 2:
            // Inside a definition, nameTag leads to state 3, unaTag to the separator settings of
            // state 4, and any other tag opens an element named after it.
            if (value.equals(this.tags.nameTag)) {
                next.state = 3;
            } else if (value.equals(this.tags.unaTag)) {
                next.state = 4;
            } else {
                next.state = 5;
                next.element = new ElementNode();
                next.element.setName(value);
            }
            break;
        // States 6, 11 and 16 only wait for the empty terminator tag; anything else yields a state
        // 0 child, whose finish writes nothing.
        case 6:
            if (value.length() == 0) { // for terminator
                next.state = 7;
            }
            break;
        case 7:
            // Functional Group
            if (value.equals(this.tags.definitionTag)) {
                next.state = 8;
                next.node = new SegmentNode();
            }
            else if (value.equals(this.tags.transactionSetTag)) {
            		next.state = 11;
            }

            else if (this.tags.getSchema().isFunctionalGroup(value)) {
                next.state = 28;
                next.node = new SegmentNode();
                next.node.add("/FunctionalGroup");
            }
            break;
        case 8:
            if (value.equals(this.tags.nameTag)) {
                next.state = 9;
            } else {
                next.state = 10;
                next.element = new ElementNode();
                next.element.setName(value);
            }

            break;
        case 5:
        // Element states share rules: nameTag starts a composite via 24, valueTag adds a value via
        // 23, skipTag yields nothing, and an empty tag records an empty value via 29.
        case 10:
            if (value.equals(this.tags.nameTag)) {
                next.state = 24;
            } else if (value.equals(this.tags.valueTag)) {
                next.state = 23;
            } else if (value.equals(this.tags.skipTag)) {
                // Nothing
            } else if (value.equals("")) {
                next.state = 29;
            }

            break;
        case 11:
            if (value.length() == 0) {  // for terminator
                next.state = 12;
            }
            break;
        case 12:
            // Transaction Set
            if(value.equals(this.tags.definitionTag)) {
                next.state = 13;
                next.node = new SegmentNode();
            }
            else if (value.equals(this.tags.segmentTag)) {
            		next.state = 16;
            }
            else if(this.tags.getSchema().isTransactionSet(value)){
                next.state = 28;    
                next.node = new SegmentNode();
                next.node.add("/TransactionSet");
            }
            break;
        case 13:
            if(value.equals(this.tags.nameTag)) {
                next.state = 14;
            }
            else{
                next.state = 15;
                next.element = new ElementNode();
                next.element.setName(value);
            }
            break;
        case 15:
            if(value.equals(this.tags.nameTag)) {
                next.state = 24;
            }
            else if(value.equals(this.tags.valueTag)) {
               next.state = 23;
            }
            else if(value.equals(this.tags.skipTag)) {
               // Nothing
            }
            else if(value.equals("")) {
               next.state = 29;
            }
            break;
        case 16:
            if (value.length() == 0) {
                next.state = 17;
                next.node = new SegmentNode();
            }
            break;
        // In a segment, nameTag names it, textTag appends text, skipTag is ignored and any other
        // tag opens an unnamed element.
        case 17:
            if (value.equals(this.tags.nameTag)) {
                next.state = 18;
            } else if (value.equals(this.tags.skipTag)) {
                // Nothing
            } else if (value.equals(this.tags.textTag)) {
                next.state = 19;
            } else {
                next.state = 20;
                next.element = new ElementNode();
            }

            break;
        case 20:
             if(value.equals(this.tags.nameTag)) {
                 next.state = 24;
             }
             else if(value.equals(this.tags.valueTag)) {
                 next.state = 23;
             }
             else if(value.equals(this.tags.skipTag)) {
                // Nothing
             }
             else if(value.equals("")) {
                 next.state = 29;
             }
            break;
        // State 21 is set by finish of a name child reading Loop; the next tag moves on to 22,
        // where an empty tag starts a new segment.
        case 21:
            next.state = 22;
            break;
        case 22:
            if (value.length() == 0) {
                next.state = 17;
                next.node = new SegmentNode();
            }
            break;
        // A non-skip tag names a new composite; inside it, valueTag adds values through state 27.
        case 25:
            if (value.equals(this.tags.skipTag)) {
                // Nothing
            } else {
                next.composite = new CompositeNode();
                next.composite.setName(value);
                next.state = 26;
            }
            break;
        case 26:
            if (value.equals(this.tags.valueTag)) {
                next.state = 27;
            }
            break;
        case 28:
            if (value.equals(this.tags.nameTag)) {
                next.state = 18;
            } else if (value.equals(this.tags.skipTag)) {
                // Nothing
            } else if (value.equals(this.tags.textTag)) {
                next.state = 19;
            } else {
                next.state = 20;
                next.element = new ElementNode();
            }

            break;
        case 29:
            // An empty-element child can still take a value, state 30, or a composite name, state
            // 31.
            if (value.equals(this.tags.nameTag)) {
                next.state = 31;
            } else if (value.equals(this.tags.valueTag)) {
                next.state = 30;
            } else if (value.equals(this.tags.skipTag)) {
                // Nothing
            }
        }

        return next;
    }

    /**
     * Stores this walker's result in its parent or grandparent according to its state, returns
     * itself to the root pool and hands back the parent as the new current walker.
     */
    public X12Walker finish() {
        switch (this.state) {
            // A state 28 child writes to this walker's parent output too, so state 1 adds a fresh
            // /Interchange node only when nothing is there yet; states 7 and 12 follow the same
            // rule.
            case 1:
                // Interchange
                if (this.parent.output == null)
                    this.parent.output = createInterchange();

    		 break;
	    // Definition and segment walkers hand the node their children built to the parent's
	    // output.
	    case 2:
	    case 8:
	    case 13:
	    case 17:
	        // Transactions node
			this.parent.output = this.node;
	        break;
		case 3:
			// value here is the public field, not the tag, and is appended to the parent's
			// definition node.
			this.onName("Interchange");
			this.parent.node.add(this.value); // append def to Interchange node
			break;
		case 7:
			// Functional Group
			if (this.parent.output == null) {
				this.parent.output = this.createFunctionalGroup();
			}
			break;
		case 9:
			this.onName("FunctionalGroup");
			this.parent.node.add(this.value); // append def to FunctionalGroup node
			break;
		case 12:
			// Transaction Sets node
			if (this.parent.output == null) {
				this.parent.output = this.createTransactionSet();
			}
			break;
		case 14:
			this.onName("TransactionSet");
			this.parent.node.add(this.value); // append def to TransactionSet node
			break;
		case 18:
			// A name of Loop discards the parent's segment and moves the parent to state 21; other
			// names add nothing.
			if(this.value.equals("Loop")) {
				this.parent.node = null;
				this.parent.state = 21;
			}
			else {
				this.onName("Segment");
			}
			break;
		case 19:
			this.parent.node.add(this.value); // append value to node
			break;
		case 4:
			// UNA
			String una = "UNA" + this.value;

			// UNA plus at least five characters is parsed; four characters give a seven-character
			// string and no settings are stored.
			if (una.length() >= 8) {
				UnaSettings unaConfig = new UnaSettings();
				UnaParser.parse(una, unaConfig);
				this.parent.unaConfig = unaConfig;
			}
			break;
		// State 25 belongs here because a composite name turns an element walker from 5, 10, 15 or
		// 20 into 25, and the element is still added when it ends.
		case 5:
		case 10:
		case 15:
		case 20:
		case 25:
			if (this.element.getValueCount() > 1)
				this.element.compact();
			this.parent.node.add(this.element); // append elem to node
			break;
		case 23:
			this.parent.element.addValue(value);
			break;
		// The parent element walker moves to 25, so its later tags start composites.
		case 24:
			this.onName("Composite");
			this.parent.state = 25;
			break;
		case 26:
			this.parent.element.addComposite(this.composite); // append comp to elem
			break;
		case 27:
			this.parent.composite.addValue(value);
			break;
		case 28:
			// States 28, 30 and 31 write two levels up, past the walker that created them.
			this.parent.parent.output = this.node;
			break;
		case 29:
			this.parent.element.addEmpty();
			break;
		// The parent is the state 29 walker, so the element lives two levels up.
		case 30:
			this.parent.parent.element.addValue(value);
			break;
		// The element walker moves to 32 and, when it ends, adds its element to its segment.
		case 31:	
			this.onName("Composite");
			this.parent.parent.state = 32;
			break;
		case 32:
			this.parent.node.add(this.element); // append elem to node
			break;
		default:
			break;
		}

		X12Walker parent = this.parent;
		this.recycle(this);

		return parent;
	}

    // Intentionally does nothing.
    private void onName(String name) {
        // Nothing
    }

    private SegmentNode createTransactionSet() {
        SegmentNode segment = new SegmentNode();
        segment.add("/TransactionSet");
        return segment;
    }

    private SegmentNode createFunctionalGroup() {
        SegmentNode segment = new SegmentNode();
        segment.add("/FunctionalGroup");
        return segment;
    }

    private SegmentNode createInterchange() {
        SegmentNode segment = new SegmentNode();
        segment.add("/Interchange");
        return segment;
    }
}
