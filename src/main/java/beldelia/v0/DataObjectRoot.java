/*
 * Base for the validated data objects: it ties each one to the validator, the shared Parameters
 * and a parent, and keeps one attribute list per tag index that startValidation hands to the
 * validator and endValidation stores back.
 */
package beldelia.v0;

import beldelia.Parameters;

public abstract class DataObjectRoot
{
   ValidatorImpl _validator;
   Parameters _params;
   DataObjectRoot _parent;
   Object[] _attribFullList;

   public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int tagCount)
   {
      _validator = validator;
      _parent = parent;
      setParams();
      // A count of 0 still gets one slot, so index 0 is always valid.
      if (tagCount == 0)
         tagCount = 1;
      _attribFullList = new Object[tagCount];
      for (int i = 0; i < tagCount; i++)
         _attribFullList[i] = null;
   }

   public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
   {
      this(validator, parent, 1);
   }

   protected void startValidation(int count)
   {
      _validator.initializeAtribList(_attribFullList[count]);
   }

   protected void endValidation(int count)
   {
      Object tempList = _validator.finalizeAttribCheck();
      // A null result keeps the list stored earlier for this index.
      if (tempList != null)
         _attribFullList[count] = tempList;
   }

   public void setParent(DataObjectRoot parent)
   {
      _parent = parent;
   }

   public void setParams()
   {
      _params = (Parameters)_validator.getParams();
      // Copies the pair index from the validator's current Info into the shared Parameters each
      // time it runs.
      _params._indexOfPair = _validator._info._indexOfPair;
   }

}
