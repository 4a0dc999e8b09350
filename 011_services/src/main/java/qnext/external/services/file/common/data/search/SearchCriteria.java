package qnext.external.services.file.common.data.search;

// SKELETON
public class SearchCriteria {
}
