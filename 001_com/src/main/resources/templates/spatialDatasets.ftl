<#include "jaxrsResource.ftl">
