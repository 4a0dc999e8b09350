/*
 * Exception that carries an integer id, which also appears in its message as " Id=<id>".
 */
package qnext.external.services.qnextmypc.jni;

public class IdException extends Exception {

    public IdException(int id){
        super(" Id=" + id);
        errorId = id;
	}

     public int getId() {
         return errorId;
     }

     private int errorId;
}
