package town.dataserver.blobdecoder;

import java.io.Serializable;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.DataFormat;

/**
 * Holds one named field of a decoded event and its values. entryLength tracks the widest text seen
 * so far, so it can size a display column.
 */
public class EventElement implements Serializable{

	private static final long serialVersionUID = 3047619637695821748L;

    private final String MODULE_NAME = "eElement";

   private String name;
   private String category;
   private int dataSize;
   private LinkedList valuesList;
   private boolean aclOk;
   private int entryLength;

   public EventElement(){

   }

   public EventElement(String name){
       this.name = name;
       this.setEntryLength(name);
   }

   public EventElement(String name, boolean aclOk){
       this.name = name;
       this.aclOk = aclOk;
       this.setEntryLength(name);
   }

   /**
    * A null formatValues is replaced by a default FormatterValues. Width is taken from the longer
    * of value and name. For example, name "Temp" with value "12;" gives 4, and value "123456;"
    * gives 6.
    */
   public EventElement(String name, String valueData, FormatterValues formatValues){
       this.name = name;
       if(formatValues == null){
           formatValues = new FormatterValues();
       }
       this.addToList(valueData, valueData.length(), formatValues);
       if(valueData.length() > name.length()){
           this.setEntryLength(valueData);
       }else{
           this.setEntryLength(name);
       }
   }

   /**
    * @param name the name to set
    */
   public void setName(String name) {
       this.name = name;
   }

   /**
    * @param category the category to set
    */
   public void setCategory(String category) {
       this.category = category;
   }

   /**
    * @param dataSize the dataSize to set
    */
   public void setDataSize(int dataSize) {
       this.dataSize = dataSize;
   }

   /**
    * Sets the entry length from the length of a value; a trailing ';' is not counted.
    * @param value the value whose length is used
    */
   public void setEntryLength(String value) {
	   // The trim only applies to the ';' case: "ab; " counts 2, while "ab " keeps its padding and
	   // counts 3.
	   if(value.trim().endsWith(";")){
		   this.entryLength = value.trim().length() - 1;
	   }else{
		   this.entryLength = value.length();
	   }
   }

   public void setEntryLength(int entryLength) {
       this.entryLength = entryLength;
   }

   /**
    * @return the name
    */
   public String getName() {
       return this.name;
   }

   /**
    * @return the category
    */
   public String getCategory() {
       return this.category;
   }

   /**
    * @return the dataSize
    */
   public int getDataSize() {
       return this.dataSize;
   }

   /**
    * @return the entryLength
    */
   public int getEntryLength() {
       return this.entryLength;
   }

   public boolean getAclOk(){
       return aclOk;
   }

   public void setAclOk(boolean aclOk){
       this.aclOk = aclOk;
   }

   /**
    * Entry length only grows to maxColumnLength and never shrinks. Values are appended at the end,
    * so index order is insertion order.
    */
   public void addToList(String valueData, int maxColumnLength, FormatterValues formatValues){
       if(valuesList == null)
           valuesList = new LinkedList();

       if(this.entryLength < maxColumnLength){
           this.entryLength = maxColumnLength;
       }

       valuesList.add(valuesList.size(), new EventElementData(valueData, formatValues));
   }

   /**
    * Same as the other overload, but the width comes from the value itself and a default
    * FormatterValues is used.
    */
   public void addToList(String valueData){
       if(valuesList == null)
           valuesList = new LinkedList();

       if(this.entryLength < valueData.length()){
           this.entryLength = valueData.length();
       }

       valuesList.add(valuesList.size(), new EventElementData(valueData, new FormatterValues()));
   }

   public LinkedList getValuesList(){
       return valuesList;
   }

   public String getFirst(){
       if(valuesList != null)
           return ((EventElementData)valuesList.get(0)).getValue();
       else
           return null;
   }

   /**
    * Returns null both when nothing was added yet and when the list is empty.
    */
   public String getLast(){
       if((valuesList != null) && !valuesList.isEmpty())
           return((EventElementData)valuesList.getLast()).getValue();
       else return null;
   }

   /**
    * Returns null when no values were added or the index is at or past the list size.
    */
   public String getValue(int index){
       if((valuesList != null) && (valuesList.size()>index))
           return ((EventElementData)valuesList.get(index)).getValue();
       else
           return null;
   }

   public int getValuesListSize(){
       if(valuesList != null){
           return valuesList.size();
       }
       else{
           return 0;
       }
   }
   /*
   / function: setValueAt
   / description: sets the data structure with index 'index' in the list of event element data areas
   / parameters: int index - index element to replace the structure
   /             EventElementData data - new structure to set
   / return value: none
   */
   protected void setValueAt(int index, EventElementData data){
       // Before the first add, or with an index outside the list, nothing is changed and no error
       // is raised.
       if(valuesList != null){
           try{
               valuesList.set(index, data);
           }catch(IndexOutOfBoundsException e){}
       }
   }

   /**
    * roundValue - rounds the value at index to the decimals entered
    *
    * @param index int
    * @param decimals int
    *
    * @return   void
    */
   public void roundValue(int index, int decimals) {
       // Rounds the stored text in place through DataFormat.round. An index outside the list is
       // ignored.
       if(valuesList != null){
           try{
               EventElementData data = (EventElementData)valuesList.get(index);
               data.setValue(DataFormat.round(getValue(index),decimals));
           }catch(IndexOutOfBoundsException e){
           }
       }
   }

}
