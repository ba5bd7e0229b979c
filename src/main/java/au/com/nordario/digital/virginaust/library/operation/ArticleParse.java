/*
 * Reads one article's Folio.xml from the article's root folder, parses it with FolioXmlReader and
 * updates the Article with the resulting descriptor. A missing manifest or a parse failure is
 * reported to the logging service with its own error type and written to the debug log, then
 * rethrown so the failure still reaches the caller; other exceptions pass through without either.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioReaderException;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{
   @Inject
   FileUtils _fileUtils;
   
   @Inject
   FolioXmlReader _folioXmlReader;
   
   @Inject
   LoggingService _loggingService;
   
   @Inject
   PersistenceManager _persistenceManager;
   
   @Inject
   StreamFactory _streamFactory;
   
   /**
    * Passed to the folio reader along with the stream and the article root.
    */
   boolean _isRightBinding = false;
   
   private Article _article;
   
   public ArticleParse(Article article, boolean isRightBinding)
   {
      super(true);
      
      _article = article;
      _isRightBinding = isRightBinding;
      setOwner(_article);
   }
   
   @Override
   public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
   {
      
      try
      {
         File articleRoot = _article.getRoot();
         // Example: a root of /data/issue/a1 gives /data/issue/a1/Folio.xml.
         File articleManifestFile = _fileUtils.createFile(articleRoot.getAbsolutePath() + File.separatorChar +
               "Folio.xml");
         
         InputStream is = _streamFactory.createFileInputStream(articleManifestFile);
         ArticleDescriptor articleDescriptor;
         // The stream is closed in the finally block even when the reader throws.
         try
         {
            articleDescriptor = _folioXmlReader.readArticleFolioXml(is, articleRoot, _isRightBinding);
         }
         finally
         {
            is.close();
         }
         
         // Reached only after a successful parse; the inherited _key is handed to the article with
         // the descriptor.
         _article.updateWith(_key, articleDescriptor);
      }
      catch (FileNotFoundException fne)
      {
         // A missing manifest, whether found while opening the stream or inside the reader, is
         // reported as MISSING_DATA under the folio and article ids.
         _loggingService.createLogBuilder()
               .setIssueId(_article.getFolio().getId())
               .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
               .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
               .setArticleId(_article.getId())
               .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
               .send();
         
         DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, fne, "Article manifest was not found %s", new Object[] {null});
         throw fne;
      }
      catch (FolioReaderException fre)
      {
         // Parse errors get the same event but with XML_PARSE as the error type.
         _loggingService.createLogBuilder()
               .setIssueId(_article.getFolio().getId())
               .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
               .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
               .setArticleId(_article.getId())
               .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
               .send();
         
         DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, fre, "Exception thrown while reading folio.");
         // Rethrown after logging, as in the missing-file case, so the operation still fails.
         throw fre;
      }
   }
   
}
