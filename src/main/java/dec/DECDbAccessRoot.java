package dec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the database objects: one JDBC connection from the settings db.url, db.user and
 * db.password, autocommit off. A failure is an error of type 3 that names the step.
 */
public abstract class DECDbAccessRoot {
   protected DECValidatorRoot _validator;
   protected Connection _connection;
   protected long _id;

   public boolean open(DECValidatorRoot validator) {
      _validator = validator;
      try {
         _connection = DriverManager.getConnection(Params.getProperty("db.url"), Params.getProperty("db.user"), Params.getProperty("db.password"));
         // Autocommit off keeps all inserts of one declaration in a single transaction, which
         // endDeclaratie commits or rolls back.
         _connection.setAutoCommit(false);
         return true;
      }
      catch (SQLException e) {
         dbError("conectare", e);
         return false;
      }
   }

   /**
    * Runs one statement with its values as parameters and returns the first column of its first
    * row, 0 when it gives none.
    */
   protected long execute(String step, String sql, Object... values) {
      try (PreparedStatement statement = _connection.prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
         }
         if (statement.execute()) {
            ResultSet rs = statement.getResultSet();
            // A statement without a result set, or one that failed, also gives 0. A failure adds a
            // type 3 error, which makes endDeclaratie roll back.
            return rs.next() ? rs.getLong(1) : 0;
         }
      }
      catch (SQLException e) {
         dbError(step, e);
      }
      return 0;
   }

   /**
    * Another declaration with the same cui and year already stored is an error. Returns the new
    * header id, which names the archived files.
    */
   public String validariFinale() {
      // The self-join looks for another header with the same cui and an. min over no rows is SQL
      // NULL, which getLong reads as 0. The new uncommitted row is visible because this runs in
      // the same transaction.
      long other = execute("validari finale", "select min(b.id) from bilant1025 a join bilant1025 b on b.cui = a.cui and b.an = a.an and b.id <> a.id where a.id = ?", _id);
      if (other != 0) {
         _validator.addError(3, "", "cui", _validator.fillParams("declaratia pentru acelasi cui si an exista deja (id @0@)", other), 3);
      }
      return Long.toString(_id);
   }

   /**
    * Commits when there is no error, rolls back otherwise, then closes the connection.
    */
   public void endDeclaratie(int errors) {
      try {
         if (errors == 0) {
            _connection.commit();
         }
         else {
            _connection.rollback();
         }
         _connection.close();
      }
      catch (SQLException e) {
         dbError(errors == 0 ? "commit" : "rollback", e);
      }
   }

   private void dbError(String step, SQLException e) {
      _validator.addError(3, "", "", _validator.fillParams("eroare baza de date la @0@: @1@", step, e.getMessage()), 3);
   }
}
