/*
 * Base for validated data objects: keeps the validator, its Parameters, a parent link and one
 * saved attribute list per tag instance. startValidation and endValidation bracket a subclass's
 * checkTag, giving the validator the slot's list and storing its result back.
 */
package beldelia.v1;

import beldelia.Parameters;

public abstract class DataObjectRoot {
	ValidatorImpl _validator;
	Parameters    _params;
	DataObjectRoot _parent;

	Object[]      _attribFullList;
		
	public
	DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int tagCount) {
		_validator = validator;
		
		_parent = parent;
		
		setParams();
		
		// A count of 0 becomes 1 so slot 0 always exists.
		if ( tagCount == 0)
			tagCount = 1;
		
		_attribFullList = new Object[tagCount];
		for (int i=0; i<tagCount; ++i) {
			_attribFullList[i] = null;
		}
	}
	
	public
	DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
		this(validator, parent, 1);
	}

	protected
	void
	startValidation(int tagInstance) {
		_validator.initializeAtribList(_attribFullList[tagInstance]);
	}
	protected
	void
	endValidation(int tagInstance) {
		Object attribList = _validator.finalizeAttribCheck();
		// A null result leaves the slot's previous list in place.
		if (attribList == null)
			return;
		_attribFullList[tagInstance] = attribList;
	}

	
	public
	void
	setParent(DataObjectRoot root) {
		_parent = root;
	}

	public
	void
	setParams() {
		_params = (Parameters)_validator.getParams();
		// Also copies _indexOfPair from the validator's info into the params; ValidatorImpl calls
		// this again when objects are reused.
		_params._indexOfPair = _validator._info._indexOfPair;
	}
	
}
