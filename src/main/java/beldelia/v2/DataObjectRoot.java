/*
 * Base for the declaration's data objects. It holds the shared validator, its parameters and a
 * parent link, and keeps one saved attribute list per tag index. startValidation hands that list
 * to the validator, and endValidation stores the validator's result back into the same slot.
 */
package beldelia.v2;

import beldelia.Parameters;

public abstract class DataObjectRoot {
   ValidatorImpl _validator;
   Parameters _params;
   DataObjectRoot _parent;
   Object[] _attribFullList;
	
	public DataObjectRoot(ValidatorImpl validator,DataObjectRoot parent,int tagCount) {
	   _validator = validator;
	   _parent = parent;
	   setParams();
	   // A tag count of 0 is raised to 1, so slot 0 always exists.
	   if (tagCount == 0) {
	      tagCount = 1;
	   }
      _attribFullList = new Object[tagCount];
      for (int i = 0; i < tagCount; i++) {
         _attribFullList[i] = null;
      }
   }

   public DataObjectRoot(ValidatorImpl validator,DataObjectRoot parent) {
      this(validator, parent, 1);
   }

   protected void startValidation(int tag) {
      _validator.initializeAtribList(_attribFullList[tag]);
   }
	
   protected void endValidation(int tag) {
      Object attribList = _validator.finalizeAttribCheck();
      // A null result leaves the list saved earlier for that tag in place.
      if (attribList != null) {
         _attribFullList[tag] = attribList;
      }
   }

	public void setParent(DataObjectRoot parent) {
      _parent = parent;
   }

   public void setParams() {
	   _params = (Parameters)_validator.getParams();
	   _params._indexOfPair = _validator._info._indexOfPair;
	}
}
