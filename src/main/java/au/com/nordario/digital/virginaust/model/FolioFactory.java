package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.ArticleInstallationDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the model objects, injected and ready, from their descriptions.
 */
@Singleton
public class FolioFactory {
	@Inject ObjectGraph _applicationGraph;

	@Inject
	public FolioFactory() {
	}

	public Folio createFolio(FolioDescriptor descriptor) {
		Folio folio = prepare(new Folio());
		folio.updateWith(folio.modificationKey, descriptor);
		return folio;
	}

	public Subscription createSubscription(Receipt receipt) {
		return prepare(new Subscription(receipt));
	}

	/**
	 * An article of folio (not yet in one of its sections); an installation descriptor with a local
	 * storage id keeps that id.
	 */
	public Article createArticle(ArticleDescriptor descriptor, Folio folio) {
		return preparePart(new Article(), descriptor, folio);
	}

	public OtherFolioPart createOtherFolioPart(ArticleDescriptor descriptor, Folio folio) {
		return preparePart(new OtherFolioPart(), descriptor, folio);
	}

	Section createSection(String name, Folio folio) {
		Section section = prepare(new Section(name));
		section.associateFolio(folio);
		return section;
	}

	private <T extends FolioPart<?>> T preparePart(T part, ArticleDescriptor descriptor, Folio folio) {
		if (descriptor instanceof ArticleInstallationDescriptor && ((ArticleInstallationDescriptor) descriptor).localStorageId != null) {
			part._localStorageId = ((ArticleInstallationDescriptor) descriptor).localStorageId;
		}
		prepare(part);
		part.associateFolio(folio);
		part.updateWith(part.modificationKey, descriptor);
		return part;
	}

	private <T extends ContentImpl<?>> T prepare(T content) {
		_applicationGraph.inject(content);
		content.postConstruct();
		return content;
	}
}
